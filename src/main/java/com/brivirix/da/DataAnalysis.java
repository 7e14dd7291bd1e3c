package com.brivirix.da;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Records the game's analytics events in the log; no analytics service is part of the app.
 */
public class DataAnalysis {
    private static final String TAG = "DataAnalysis";

    public static void Init(Context context) {
        Log.d(TAG, "Init " + context.getPackageName());
    }

    public static void Track(String event, JSONObject props) {
        Log.d(TAG, "Track " + event + " " + props);
    }
}
