// Stand-in for the Facebook SDK, which is not served here: the profile of the account signed in; setting it
// tells every ProfileTracker.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;
    private final String id;
    private final String name;
    private final Uri linkUri;
    private final Uri pictureUri;

    public Profile(String id, String name, Uri linkUri, Uri pictureUri) {
        this.id = id;
        this.name = name;
        this.linkUri = linkUri;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.notifyChanged(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri;
    }
}
