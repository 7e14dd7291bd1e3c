/*
 * Only logs the outcome of the module download confirmation dialog: RESULT_OK is logged as
 * confirmed, and every other result code, cancel included, is logged as declined.
 */
package com.gp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * On-demand module delivery: receives the answer to the download confirmation dialog.
 */
public class FeatureDelivery {
    private static final String TAG = "FeatureDelivery";

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "confirmation dialog " + requestCode + ": user confirmed");
        } else {
            Log.d(TAG, "confirmation dialog " + requestCode + ": user declined");
        }
    }
}
