/*
 * Drives the Baidu location SDK and forwards each location fix to native code as JSON. init
 * creates the LocationClient and registers a listener that serialises latitude, longitude,
 * location type and the address parts. The listener sends code 1 with the JSON, or -1 if building
 * it fails. start applies fresh options and restarts the client, and stop releases it, so the next
 * start rebuilds it through init.
 */
package com.brivirix.loc;

import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calrevia.CocosJni;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class BD_LocHelper implements LocInterface {
    private final String TAG = "BD_LocHelper";
    private LocationClient mLocationClient;

    public BD_LocHelper() {
        mLocationClient = null;
    }

    @Override
    public void init() {
        mLocationClient = new LocationClient(Cocos2dxActivity.getContext());
        // Each fix the client delivers after start goes through the listener registered here.
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                Log.d(TAG,  "onReceiveLocation=" + location.toString());

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("latitude", location.getLatitude());
                    jsonObject.put("longitude", location.getLongitude());
                    jsonObject.put("type", location.getLocType());
                    jsonObject.put("addr", location.getAddrStr());
                    jsonObject.put("country", location.getCountry());
                    jsonObject.put("province", location.getProvince());
                    jsonObject.put("city", location.getCity());
                    jsonObject.put("district", location.getDistrict());
                    jsonObject.put("street", location.getStreet());
                    jsonObject.put("streetNumber", location.getStreetNumber());

                    CocosJni.nativeCallBackLocationResult(1, jsonObject.toString());
                }catch (JSONException e) {
                    Log.e(TAG,  "locate result err=" + e.toString());
                    CocosJni.nativeCallBackLocationResult(-1, "locate failed");
                }
            }

            @Override
            public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
                Log.d(TAG,  "onLocDiagnosticMessage v1=" + locType + " var2=" + diagnosticType + " var3=" + diagnosticMessage);
            }
        });
    }

    @Override
    public void start(JSONObject param) {
        // stop() releases the client, so recreate it when starting again
        if(mLocationClient == null) {
            init();
        }
        // A client that is already running is stopped before its options are replaced and it is
        // started again.
        if(mLocationClient.isStarted()) {
            mLocationClient.stop();
        }

        LocationClientOption option = new LocationClientOption();
        // interval comes from the request JSON and falls back to 0 when it is absent or not a
        // number.
        option.setScanSpan(param.optInt("interval", 0));
        // GPS is always requested, and address lookup is enabled so the listener's address fields
        // can be filled.
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);

        mLocationClient.start();

        Log.d(TAG,  "start");
    }

    @Override
    public void stop() {
        if(mLocationClient != null) {
            mLocationClient.stop();
            // Nulling the reference is what makes the next start call init again.
            mLocationClient = null;
        }
    }
}
