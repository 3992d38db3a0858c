// Stand-in for the Facebook SDK, which is not served here: login starts the login activity for result
// (action com.facebook.login.LOGIN); its result intent's extras name the account: user_id, token, name,
// link, picture. They become the current access token and profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, this::readLogin);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private LoginResult readLogin(Bundle extras) {
        String userId = extras.getString("user_id");
        if (userId == null) {
            return null;
        }
        AccessToken accessToken = new AccessToken(extras.getString("token", ""), userId);
        AccessToken.setCurrentAccessToken(accessToken);
        String picture = extras.getString("picture");
        Profile.setCurrentProfile(new Profile(userId, extras.getString("name", ""), Uri.parse(extras.getString("link", "")),
                picture == null ? null : Uri.parse(picture)));
        return new LoginResult(accessToken);
    }
}
