// Stand-in for the Facebook SDK's access token (a sign-in service that is not part of this project):
// holds the last login's token until logout.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String token, String userId, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
