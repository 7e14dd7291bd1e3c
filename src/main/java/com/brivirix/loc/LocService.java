/*
 * Routes native location requests to the Baidu backend, first asking for location permissions on
 * Android 6 and later. LocationRequest validates the JSON and the type and saves the request. It
 * then either calls BD_Location directly, or requests permissions and returns so that
 * PermissionResult can resume with the saved request. The codes sent to native are -100 for bad
 * JSON, -101 for any other type and -102 when the backend can't be created.
 */
package com.brivirix.loc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.calrevia.CocosJni;
import com.calrevia.RequestCode;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class LocService {
    private static final String TAG = "LocService";

    private static LocInterface bdImpl;
    private static JSONObject locParam;
    private static int locType;

    private static void BD_Location(JSONObject param) {
        if(bdImpl == null) {
            try {
                bdImpl = (LocInterface) Class.forName("com.brivirix.loc.BD_LocHelper").newInstance();
            } catch (Exception e) {}

            if(bdImpl != null)
                bdImpl.init();
        }

        if(bdImpl == null) {
            CocosJni.nativeCallBackLocationResult(-102, "init fail");
            return;
        }

        // ope 1 starts locating; any other value, including a missing ope, stops it.
        int ope = param.optInt("ope", 0);
        if(ope == 1) {
            bdImpl.start(param);
        } else {
            bdImpl.stop();
        }
    }

    public static void LocationRequest(final int type, final String strParam) {
        JSONObject param;
        try{
            param = new JSONObject(strParam);
        }catch (Exception e) {
            Log.e(TAG, e.toString());
            CocosJni.nativeCallBackLocationResult(-100, "param error!");
            return;
        }

        if(type != 1) {
            CocosJni.nativeCallBackLocationResult(-101, "param type error!");
            return;
        }
        // These are saved after the type check, so a rejected request leaves the pending one.
        locParam = param;
        locType = type;

        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            // A single missing permission is enough to request both together and hand the work to
            // PermissionResult.
            for(int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(Cocos2dxActivity.getContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Cocos2dxActivity.getActivity(), permissions, RequestCode.LOCATE_REQUEST);
                    return;
                }
            }
        }
        BD_Location(param);
    }

    /**
     * Relies on the locParam saved by an earlier LocationRequest. It checks only the first result,
     * which is coarse location in the requested order; a denial or an empty array sends nothing to
     * native.
     */
    public static void PermissionResult(int[] grantResults) {
        if (grantResults.length > 0) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                BD_Location(locParam);
            }
        }
    }
}
