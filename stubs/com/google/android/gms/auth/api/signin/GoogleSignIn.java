// Stand-in for Google sign-in's entry point (a sign-in service that is not part of this project):
// reads the account from the sign-in screen's result extras.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Unlike Google sign-in, which answers through Play services, the client here starts a screen of
 * the app's own package, and the account is read back from plain string extras named by these
 * constants.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_ID_TOKEN_CLIENT_ID = "com.google.android.gms.auth.extra.ID_TOKEN_CLIENT_ID";
    public static final String EXTRA_SERVER_AUTH_CODE_CLIENT_ID =
            "com.google.android.gms.auth.extra.SERVER_AUTH_CODE_CLIENT_ID";
    public static final String EXTRA_ID = "com.google.android.gms.auth.extra.ID";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.extra.ID_TOKEN";
    public static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.extra.SERVER_AUTH_CODE";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    // No account in the result fails with SIGN_IN_CANCELLED.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_SERVER_AUTH_CODE)));
    }
}
