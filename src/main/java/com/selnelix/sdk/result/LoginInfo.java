/*
 * Login result whose fields are fixed at construction except extra. MainActivity copies every
 * field into the login JSON it sends to the hall.
 */
package com.selnelix.sdk.result;

public class LoginInfo {
    private final String userId;
    private final String token;
    private final String name;
    private final String avatar;
    /**
     * Empty rather than null when setExtra is never called; the login tests expect the Google
     * email or the Facebook profile link here.
     */
    private String extra = "";

    public LoginInfo(String userId, String token, String name, String avatar) {
        this.userId = userId;
        this.token = token;
        this.name = name;
        this.avatar = avatar;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExtra() {
        return extra;
    }
}
