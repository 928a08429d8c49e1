// Stand-in for com.google.firebase.appindexing.Action (Firebase App Indexing): a user action on an
// in-app page, of a type ("ViewAction"), on an object with a name and a URL.
package com.google.firebase.appindexing;

public final class Action {

    private final String type;
    private final String name;
    private final String url;

    private Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return type + " " + name + " " + url;
    }

    public static class Builder {

        public static final String VIEW_ACTION = "ViewAction";

        private final String type;
        private String name;
        private String url;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            this.name = name;
            this.url = url;
            return this;
        }

        /**
         * This builds even when setObject() was never called, leaving name and url null;
         * Firebase's build() throws then.
         */
        public Action build() {
            return new Action(type, name, url);
        }
    }
}
