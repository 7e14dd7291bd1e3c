// Stand-in for Google sign-in's client (a sign-in service that is not part of this project):
// builds the sign-in Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(context.getPackageName());
        intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN_CLIENT_ID, options.idTokenClientId);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE_CLIENT_ID, options.serverAuthCodeClientId);
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
