// Stand-in for the Cocos2d-x engine's host activity (the engine itself is native and is not part
// of this project): it keeps the running instance and runs GL-thread work at once.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sActivity;
    private boolean enableVirtualButton = true;

    public static Context getContext() {
        return sActivity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public void setEnableVirtualButton(boolean enable) {
        enableVirtualButton = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        if (!enableVirtualButton) {
            hideVirtualButton();
        }
    }

    /** The engine has no GL thread here, so the work runs on the calling thread. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }

    public void hideVirtualButton() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
