// Stand-in for Google sign-in's account (a sign-in service that is not part of this project).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String idToken, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
