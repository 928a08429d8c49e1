/*
 * Shows the About screen, with the app version written into a text view with a "v " prefix and a
 * privacy link that opens the privacy policy page. A tap on the link reaches a static listener
 * holding the fragment. That listener checks that the fragment still has a context, then calls a
 * static helper, which runs the private method that opens the page.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalrenex.skipit.R;

import app.match.AppUtils;

public class AboutFragment extends Fragment {

    /**
     * Holds the fragment it was built for, so a click acts on that fragment instance.
     */
    static class PrivacyLinkListener implements View.OnClickListener {
        final AboutFragment fragment;

        PrivacyLinkListener(AboutFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // openPrivacyPolicy calls requireActivity, which throws when the fragment is detached.
            // A detached fragment has no context, so this check skips those clicks.
            if (fragment.getContext() != null) {
                AboutFragment.handlePrivacyClick(fragment);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_about,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.privacyLink)
                .setOnClickListener(new PrivacyLinkListener(this));
        // The fragment is attached while its view is being created, so requireContext does not
        // throw here.
        final String version = "v " + AppUtils.getAppVersion(requireContext());
        TextView appVersionText = view.findViewById(R.id.appVersion);
        appVersionText.setText(version);
    }

    private void openPrivacyPolicy() {
        AppUtils.openUrl(requireActivity(), "https://privacy-policy.example/policy/");
    }

    static void handlePrivacyClick(AboutFragment fragment) {
        fragment.openPrivacyPolicy();
    }
}
