/*
 * Supplies the push notification token to native code, either returning the cached token at once
 * or, for platform 1, fetching it through FireBase_PushService.
 */
package com.brivirix.push;

import android.util.Log;

import com.calrevia.CocosJni;

import java.lang.reflect.Method;

public class PushHelper {

    public static final String TAG = "PushHelper";
    public static String strPushToken;
    public static int iCallBackID;

    static void RetrieveFireBaseNotificationToken() {
        try
        {
            // Looked up and called by reflection; any failure is only logged, and native gets no
            // answer.
            Class pushServiceCls = Class.forName("com.brivirix.push.FireBase_PushService");
            if(pushServiceCls != null) {
                Method m = pushServiceCls.getMethod("getToken");
                m.invoke(null);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "RetrieveFireBaseNotificationToken failed! " + e.toString());
        }
    }

    public static void GetNotificationToken(int iPlatId, int iCallBack) {
        // Stored before the cache check so that a later asynchronous reply is routed to this
        // caller's id.
        iCallBackID = iCallBack;
        if(strPushToken != null && strPushToken.length() > 0) {
            CocosJni.nativeCallBackCustomRequest(iCallBackID, 1, strPushToken);
            return;
        }

        // Platform ids other than 1 do nothing and send no callback.
        switch (iPlatId) {
            case 1: RetrieveFireBaseNotificationToken(); break;
        }
    }
}
