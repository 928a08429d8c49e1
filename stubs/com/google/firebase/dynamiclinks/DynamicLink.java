// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase Dynamic Links) and its
// builders. No link-shortening server: buildShortDynamicLink answers with the long form of the
// link, the domain prefix followed by the deep link ("link") and the parameters set
// (apn: Android package; st, sd: social title and description; utm_*: analytics campaign).
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    /**
     * Real DynamicLink has getUri(), and its Builder.buildDynamicLink() makes a long link with no
     * server; this stub has neither, so links come only from buildShortDynamicLink.
     */
    private DynamicLink() {
    }

    public static final class Builder {

        private Uri link;
        private String domainUriPrefix;
        private final Bundle parameters = new Bundle();

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.parameters);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            parameters.putAll(socialMetaTagParameters.parameters);
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters googleAnalyticsParameters) {
            parameters.putAll(googleAnalyticsParameters.parameters);
            return this;
        }

        /** Fails when the link or the domain prefix is missing. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("A dynamic link needs a link and a domain URI prefix."));
            }
            Uri.Builder uri = Uri.parse(domainUriPrefix + "/").buildUpon().appendQueryParameter("link", link.toString());
            for (String key : parameters.keySet()) {
                if (parameters.getString(key) != null) {
                    uri.appendQueryParameter(key, parameters.getString(key));
                }
            }
            Uri longLink = uri.build();
            return Tasks.forResult(() -> longLink);
        }
    }

    public static final class AndroidParameters {

        final Bundle parameters;

        AndroidParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Bundle parameters = new Bundle();

            /**
             * The real AndroidParameters.Builder also has a no-argument form that uses the app's
             * own package, plus setFallbackUrl and setMinimumVersion; this one takes the package
             * only.
             */
            public Builder(String packageName) {
                parameters.putString("apn", packageName);
            }

            public AndroidParameters build() {
                return new AndroidParameters(parameters);
            }
        }
    }

    public static final class SocialMetaTagParameters {

        final Bundle parameters;

        SocialMetaTagParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Bundle parameters = new Bundle();

            public Builder setTitle(String title) {
                // The real builder also has setImageUrl, which this stub lacks.
                parameters.putString("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.putString("sd", description);
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(parameters);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {

        final Bundle parameters;

        GoogleAnalyticsParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Bundle parameters = new Bundle();

            public Builder setSource(String source) {
                parameters.putString("utm_source", source);
                return this;
            }

            public Builder setMedium(String medium) {
                parameters.putString("utm_medium", medium);
                return this;
            }

            public Builder setCampaign(String campaign) {
                parameters.putString("utm_campaign", campaign);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(parameters);
            }
        }
    }
}
