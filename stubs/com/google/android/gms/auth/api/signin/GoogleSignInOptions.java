// Stand-in for Google Play services, which are not served here: what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
    String idTokenClientId;
    boolean email;

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.idTokenClientId = base.idTokenClientId;
            options.email = base.email;
        }

        public Builder requestIdToken(String clientId) {
            options.idTokenClientId = clientId;
            return this;
        }

        public Builder requestEmail() {
            options.email = true;
            return this;
        }

        /**
         * Returns the builder's own instance, unlike Play services, which builds a new options
         * object.
         */
        public GoogleSignInOptions build() {
            return options;
        }
    }
}
