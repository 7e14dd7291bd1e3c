// Stand-in for the GME voice SDK's wrapper (a native library that is not part of this project):
// it logs each step it is asked for.
package com.gme.av.wrapper;

import android.content.Context;
import android.util.Log;

public class OpensdkGameWrapper {
    private static final String TAG = "OpensdkGameWrapper";
    private final Context context;

    public static void loadSdkLibrary() {
        Log.d(TAG, "loadSdkLibrary");
    }

    public OpensdkGameWrapper(Context context) {
        this.context = context;
    }

    public void initOpensdk() {
        Log.d(TAG, "initOpensdk " + context.getPackageName() + " on " + Thread.currentThread().getName());
    }
}
