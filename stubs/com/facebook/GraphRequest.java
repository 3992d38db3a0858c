// Stand-in for the Facebook SDK, which is not served here: the Graph "me" request, answered from the
// current profile (id, name, link), whatever fields are asked.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        Profile profile = Profile.getCurrentProfile();
        JSONObject me = null;
        if (profile != null) {
            try {
                me = new JSONObject().put("id", profile.getId()).put("name", profile.getName())
                        .put("link", String.valueOf(profile.getLinkUri()));
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        callback.onCompleted(me, new GraphResponse());
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
