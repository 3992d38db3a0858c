// Stand-in for the Facebook SDK, which is not served here: a tracker of the access token; the stand-in never calls it.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
