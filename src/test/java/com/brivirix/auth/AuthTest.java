/*
 * Robolectric tests for AuthManage.AuthRequest with Facebook login (type 1) and Google sign-in
 * (type 2). Each request idles the main looper, then the test reads which screen was started for
 * result and feeds a made-up result back through callOnActivityResult. Answers are compared
 * against the calls ShadowCocosJni records, which setUp clears after MainActivity is built.
 */
package com.brivirix.auth;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calrevia.MainActivity;
import com.calrevia.ShadowCocosJni;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * The request code that Facebook login results come back under.
     */
    static final int FB = LoginManager.REQUEST_CODE;
    ShadowActivity s;

    @Before
    public void setUp() {
        s = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        ShadowCocosJni.calls.clear();
    }

    // The screen the request started for result, or null.
    ShadowActivity.IntentForResult auth(int type, String json) {
        // Idling runs anything the request posted to the main looper before the started screen is
        // read.
        AuthManage.AuthRequest(type, json);
        shadowOf(Looper.getMainLooper()).idle();
        return s.getNextStartedActivityForResult();
    }

    /**
     * Builds a Facebook login result holding the user id and token extras.
     */
    Intent login(String id, String token) {
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, token);
    }

    /**
     * Compares the most recent recorded callback with the given name and arguments.
     */
    void last(Object... v) {
        assertEquals(asList(v), ShadowCocosJni.last());
    }

    @Test
    public void signsInWithFacebook() {
        assertEquals(FB, auth(1, "{}").requestCode);
        // A successful login answers code 1 with the user id and token.
        s.callOnActivityResult(FB, Activity.RESULT_OK, login("u1", "t1"));
        last("AuthReult", 1, "u1", "t1");
        // With a login already held, a plain request starts no screen and answers again from that
        // login, which makes the second recorded call.
        assertNull(auth(1, "{}"));
        assertEquals(2, ShadowCocosJni.calls.size());
        last("AuthReult", 1, "u1", "t1");
        // force_auth starts the login screen even though a login is held.
        assertEquals(FB, auth(1, "{\"force_auth\":true}").requestCode);
        s.callOnActivityResult(FB, Activity.RESULT_OK, login("u2", "t2").putExtra(LoginManager.EXTRA_EXPIRES, 0L));
        last("AuthReult", 1, "u2", "t2");
        // After a login stored with EXTRA_EXPIRES 0, a plain request starts the login screen again
        // instead of answering, so the count stays at three.
        assertEquals(FB, auth(1, "{}").requestCode);
        assertEquals(3, ShadowCocosJni.calls.size());
    }

    @Test
    public void signsInWithGoogle() {
        ShadowActivity.IntentForResult r = auth(2, "{}");
        // Google sign-in uses request code 20001; a result under 20002 is ignored and records
        // nothing.
        assertEquals(20001, r.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, r.intent.getAction());
        Intent ok = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "it").putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "sc");
        s.callOnActivityResult(20002, Activity.RESULT_OK, ok);
        assertTrue(ShadowCocosJni.calls.isEmpty());
        s.callOnActivityResult(20001, Activity.RESULT_OK, ok);
        // On success the id, ID token and server auth code come back as one JSON string in the
        // first parameter, with an empty second.
        last("AuthReult", 1, "{\"id\":\"g1\",\"idToken\":\"it\",\"serverAuthCode\":\"sc\"}", "");
    }

    @Test
    public void reportsFailures() {
        // Malformed JSON and an unknown type both fail at once without starting a screen.
        assertNull(auth(1, "{"));
        assertNull(auth(3, "{}"));
        auth(2, "{}");
        s.callOnActivityResult(20001, Activity.RESULT_CANCELED, null);
        auth(1, "{\"force_auth\":true}");
        s.callOnActivityResult(FB, Activity.RESULT_CANCELED, null);
        auth(1, "{}");
        s.callOnActivityResult(FB, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied"));
        // Expected order: bad JSON -101, unknown type -102, Google cancel -202, Facebook cancel
        // -1, and Facebook error -2 carrying the error text.
        assertEquals(asList(asList("AuthReult", -101, "param init error", ""),
                asList("AuthReult", -102, "unknown auth type", ""),
                asList("AuthReult", -202, "User canceled the operation", ""),
                asList("AuthReult", -1, "user cancel", ""),
                asList("AuthReult", -2, "denied", "")), ShadowCocosJni.calls);
    }
}
