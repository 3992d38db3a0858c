/*
 * Wraps the Facebook SDK for login, link or photo sharing, and game-request invites, all through
 * static state. initFacebook must run first, because it creates the shared CallbackManager that
 * the login, share and invite callbacks are registered on. handleActivityResult must forward
 * activity results to that manager, or none of those callbacks fire. A successful login reaches
 * the caller through the ProfileTracker when the current profile changes, not through
 * LoginManager's success callback, which only fetches and logs Graph data. Cancel and error go
 * straight to the stored loginCallback, while share and invite report through their own per-call
 * callbacks.
 */
package com.selnelix.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.selnelix.sdk.util.Logger;
import com.selnelix.sdk.result.IResult;
import com.selnelix.sdk.result.LoginInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookHelper {
    /**
     * Null until initFacebook runs. handleActivityResult skips forwarding while it is null.
     */
    private static CallbackManager callbackManager;
    /**
     * Set by login. Only the latest caller's callback is kept, and the LoginManager callbacks and
     * the profile tracker both read it.
     */
    private static IResult<LoginInfo> loginCallback;
    private static ProfileTracker profileTracker;

    public static void initFacebook(Activity activity) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(final LoginResult loginResult) {
                if (loginResult != null) {
                    Logger.log("Login successed");
                    // The Graph "me" response is only logged and is never passed to loginCallback.
                    GraphRequest newMeRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        public void onCompleted(JSONObject userInfo, GraphResponse response) {
                            if (userInfo != null) {
                                Logger.log("Facebook loginInfo: " + userInfo.toString());
                                AccessToken accessToken = loginResult.getAccessToken();
                                String userId = accessToken.getUserId();
                                Logger.log("Facebook userId: " + userId);
                            }
                        }
                    });
                    Bundle bundle = new Bundle();
                    // Limits the Graph response to these profile fields.
                    bundle.putString("fields", "id,name,link,gender,birthday,email,picture");
                    newMeRequest.setParameters(bundle);
                    newMeRequest.executeAsync();
                    return;
                }
                Logger.log("Login failed, loginResult is null");
            }

            public void onCancel() {
                Logger.log("Login failed");
                if (FacebookHelper.loginCallback != null) {
                    FacebookHelper.loginCallback.onFail("Login failed");
                }
            }

            public void onError(FacebookException facebookException) {
                Logger.log("Login failed, " + facebookException.getMessage());
                if (FacebookHelper.loginCallback != null) {
                    FacebookHelper.loginCallback.onFail("Login failed, " + facebookException.getMessage());
                }
            }
        });
        new AccessTokenTracker() {
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
        // Fires when the SDK's current profile changes, which includes after a login completes. A
        // null profile, as after logout, is ignored.
        FacebookHelper.profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    String userId = currentProfile.getId();
                    // The token is taken from the current AccessToken at the moment the profile
                    // changes, not from the LoginResult.
                    String token = AccessToken.getCurrentAccessToken().getToken();
                    String name = currentProfile.getName();
                    Uri profilePictureUri = currentProfile.getProfilePictureUri(128, 128);
                    String uri = profilePictureUri == null ? "" : profilePictureUri.toString();
                    if (FacebookHelper.loginCallback != null) {
                        LoginInfo loginInfo = new LoginInfo(userId, token, name, uri);
                        // The extra field carries the profile link URI.
                        loginInfo.setExtra(currentProfile.getLinkUri().toString());
                        FacebookHelper.loginCallback.onSuccess(loginInfo);
                    }
                }
            }
        };
    }

    /**
     * Must be called from the host Activity's onActivityResult, so that login, share and invite
     * results reach their callbacks.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Stops profile change notifications, so the login callback is no longer reached by this
     * tracker afterwards.
     */
    public static void stopProfileTracking() {
        if (FacebookHelper.profileTracker != null) {
            FacebookHelper.profileTracker.stopTracking();
        }
    }

    public static void login(Activity activity, IResult<LoginInfo> callback) {
        loginCallback = callback;
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        // An unexpired session is logged out first, so the new login sets the profile again and
        // the tracker reports it.
        if (currentAccessToken != null && !currentAccessToken.isExpired()) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile,email"));
    }

    public static void share(Activity activity, int shareType, String content, final IResult<String> callback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        // Registered under request code 200, while invite uses 300, so each dialog's result goes
        // to its own callback through the shared manager.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            public void onSuccess(Sharer.Result result) {
                Logger.log("facebookShare: onSuccess");
                callback.onSuccess("Share successed");
            }

            public void onCancel() {
                Logger.log("facebookShare: onCancel");
                callback.onFail("Share failed");
            }

            public void onError(FacebookException facebookException) {
                Logger.log("facebookShare: onError");
                callback.onFail("Share failed, " + facebookException.getMessage());
            }
        }, 200);
        // 1 shares a link, 2 shares the image file at the given path
        ShareContent shareContent;
        // For type 1, content is parsed as a URL. If the dialog cannot show link content, the
        // caller gets onFail and no dialog opens.
        if (shareType == 1) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(content)).build();
            } else {
                callback.onFail("Share failed");
                return;
            }
        } else if (shareType == 2 && ShareDialog.canShow(ShareLinkContent.class)) {
            // For type 2, content is treated as a file path and decoded into the shared photo.
            Bitmap bitmap = BitmapFactory.decodeFile(content);
            shareContent = new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build()).build();
        } else {
            callback.onFail("Share failed");
            return;
        }
        shareDialog.show(shareContent);
    }

    public static void invite(Activity activity, String message, final IResult<String> callback) {
        final GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                String requestId = result.getRequestId();
                List<String> requestRecipients = result.getRequestRecipients();
                // Logs one line per recipient, in the form requestId_recipient.
                for (int i = 0; i < requestRecipients.size(); i++) {
                    Logger.log("facebookInvite request_ids = " + requestId + "_" + requestRecipients.get(i));
                }
                Logger.log("facebookInvite: onSuccess");
                callback.onSuccess("Invite successed");
            }

            public void onCancel() {
                Logger.log("facebookInvite: onCancel");
                callback.onFail("Invite failed");
            }

            public void onError(FacebookException facebookException) {
                Logger.log("facebookInvite: onError");
                callback.onFail("Invite failed, " + facebookException.getMessage());
            }
        }, 300);
        gameRequestDialog.show(new GameRequestContent.Builder().setMessage(message).build());
    }
}
