// Stand-in for the Facebook SDK's login manager (a sign-in service that is not part of this
// project): starts a login screen for result and keeps the token it returns.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Unlike the Facebook SDK, logInWithReadPermissions ignores the permissions and starts a screen of
 * the app's own package under ACTION_LOGIN. The token and user id come from that screen's result
 * extras, and a missing expiry gives sixty days from the moment the result is read.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;
    public static final String EXTRA_USER_ID = "com.facebook.extra.USER_ID";
    public static final String EXTRA_TOKEN = "com.facebook.extra.TOKEN";
    public static final String EXTRA_EXPIRES = "com.facebook.extra.EXPIRES";
    private static final long DEFAULT_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;
    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        manager.registerCallback(REQUEST_CODE, callback, data -> {
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (userId == null || token == null) {
                throw new FacebookException("login result has no user id or token");
            }
            long expires = data.getLongExtra(EXTRA_EXPIRES,
                    System.currentTimeMillis() + DEFAULT_LIFETIME_MS);
            AccessToken accessToken = new AccessToken(token, userId, expires);
            AccessToken.setCurrentAccessToken(accessToken);
            return new LoginResult(accessToken);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(activity.getPackageName());
        if (callbackManager != null) {
            callbackManager.started(REQUEST_CODE);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
