// Stand-in for Google sign-in's status codes (a sign-in service that is not part of this project).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
