// Stand-in for Google sign-in's options (a sign-in service that is not part of this project):
// the client ids asked for an ID token and a server auth code.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null);

    final String idTokenClientId;
    final String serverAuthCodeClientId;

    private GoogleSignInOptions(String idTokenClientId, String serverAuthCodeClientId) {
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
    }

    public static class Builder {
        private String idTokenClientId;
        private String serverAuthCodeClientId;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
        }

        public Builder requestIdToken(String clientId) {
            idTokenClientId = clientId;
            return this;
        }

        public Builder requestServerAuthCode(String clientId) {
            serverAuthCodeClientId = clientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverAuthCodeClientId);
        }
    }
}
