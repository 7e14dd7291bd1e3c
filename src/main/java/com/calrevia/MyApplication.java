/*
 * Sets up multidex and split loading before onCreate, then records the package name. On the main
 * thread it keeps a static reference to the most recently resumed activity. That reference is
 * cleared when the same activity stops or is destroyed, so GetNowRunningActivity returns null
 * while no tracked activity is in the foreground. The two process helpers find this process by
 * matching running process entries against the current pid.
 */
package com.calrevia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.play.core.splitcompat.SplitCompat;

import java.util.List;

public class MyApplication extends Application {

    /**
     * Empty until onCreate runs.
     */
    public static String packageName = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both installs happen in attachBaseContext so they are in place before onCreate.
        MultiDex.install(this);
        SplitCompat.install(this);  //动态加载
    }
    @Override
    public void onCreate() {
        super.onCreate();
        packageName = getPackageName();
        boolean isMainThread = true;

        if(Looper.myLooper() != Looper.getMainLooper())
        {
            isMainThread = false;
        }
        Log.d("MyApplication", "onCreate packageName=" + packageName + " mainThread=" + isMainThread);
        // Registration happens only when onCreate runs on the main looper.
        if (isMainThread) //只在主线程注册Activity监听
        {
            RegActivityObserver();
        }
    }

    /**
     * True only when an entry has this pid and also carries the main process name from the
     * application info.
     */
    private boolean shouldInit() { //判断当前是否为主进程
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null context, or when no entry has this pid.
     */
    public String getProcessName(Context cxt) { //判断当前进程的名称
        if (cxt == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Written and cleared only by the callbacks registered in RegActivityObserver.
     */
    private static Activity mNowRunningActivity;
    public static Activity GetNowRunningActivity()
    {
        return mNowRunningActivity;
    }

    private void RegActivityObserver()
    {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("MyApplication", "onActivityResumed" + " taskid=" + activity.getTaskId() + " hash=" + activity.hashCode() + " class=" + activity.getClass());
                mNowRunningActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Compared by identity, so an older activity stopping after a newer one resumed
                // does not clear the newer one.
                if(activity == mNowRunningActivity)
                {
                    mNowRunningActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if(activity == mNowRunningActivity)
                {
                    mNowRunningActivity = null;
                }
            }
        });
    }

    /**
     * Only initialised to null here, and getOAID returns it as is.
     */
    private static String strOAID = null;
    public static String getOAID() {
        return strOAID;
    }
}
