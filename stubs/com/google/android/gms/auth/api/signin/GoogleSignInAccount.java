// Stand-in for Google Play services, which are not served here: the account named by the sign-in result.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle extras;

    GoogleSignInAccount(Bundle extras) {
        this.extras = extras;
    }

    public String getId() {
        return extras.getString("id");
    }

    public String getIdToken() {
        return extras.getString("id_token");
    }

    public String getDisplayName() {
        return extras.getString("display_name");
    }

    public String getEmail() {
        return extras.getString("email");
    }

    public Uri getPhotoUrl() {
        String url = extras.getString("photo_url");
        return url == null ? null : Uri.parse(url);
    }
}
