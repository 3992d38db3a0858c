// Stand-in for Google Play services, which are not served here: the intent that starts the sign-in activity,
// with what the options ask for as extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("client_id", options.idTokenClientId)
                .putExtra("request_email", options.email);
    }
}
