// Stand-in for the Unity engine's player (an engine that is not part of this project):
// it logs each message it is asked to deliver to a game object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
