package com.calrevia;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Screen and system helpers for the game, bound to the host activity by IniAndroidApi.
 */
public class AndroidApi {
    static Activity activity;
    /** Whether the screen was portrait when the activity started; rotation is then left alone. */
    public static boolean bInPortrait = false;
    /** 0 landscape, 1 reverse landscape. */
    public static int iOrientationType = 0;

    public static void IniAndroidApi(Activity act) {
        activity = act;
        bInPortrait = GetScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int GetScreenOrientation() {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public static void CopyTextToSysClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
