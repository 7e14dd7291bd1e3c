/*
 * Firebase Cloud Messaging service that keeps the push token in PushHelper.strPushToken.
 * onNewToken only caches a refreshed token. getToken, reached from PushHelper by reflection,
 * fetches the token asynchronously, caches it, and returns it to native code with code 1 under the
 * callback id that PushHelper holds.
 */
package com.brivirix.push;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.calrevia.CocosJni;

public class FireBase_PushService extends FirebaseMessagingService {
    private static final String TAG = "FireBase_PushService";

    @Override
    public void onNewToken(String strPushToken) {
        Log.d(TAG, "Refreshed token: " + strPushToken);
        PushHelper.strPushToken = strPushToken;
    }

    public static void getToken() {
        Log.d(TAG, "getToken req");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the exception is only logged, so the native caller gets no
                        // callback for this request.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        PushHelper.strPushToken = task.getResult();
                        Log.d(TAG, "getToken token: " + PushHelper.strPushToken);
                        // iCallBackID is read when the task completes, so if a later request has
                        // changed it, that request receives this token.
                        CocosJni.nativeCallBackCustomRequest(PushHelper.iCallBackID, 1, PushHelper.strPushToken);
                    }
                });
    }
}
