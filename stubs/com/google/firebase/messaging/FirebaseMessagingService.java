// Stand-in for Firebase Cloud Messaging's app service (a push server that is not part of this
// project): a plain Service that does nothing with a new token unless a subclass does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
