// Stand-in for Firebase Cloud Messaging (a push server that is not part of this project): gives
// this install a token, made once from a random UUID and kept in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "firebase_messaging";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(Cocos2dxActivity.getContext().getApplicationContext());
    }

    public Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return Tasks.forResult(token);
    }
}
