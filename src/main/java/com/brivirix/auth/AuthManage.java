/*
 * Routes login requests from native code to a Facebook or Google provider, each loaded by class
 * name in Init and kept in a static field. AuthRequest parses the JSON parameter string, records
 * the type, and dispatches on the UI thread. Failures go back through
 * CocosJni.nativeCallBackAuthReult with negative codes. onActivityResult uses the recorded type to
 * forward results only to the provider behind the last request, so Init must run before any
 * request.
 */
package com.brivirix.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrevia.CocosJni;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthManage {
	static AuthInterface fbImpl = null;
	static AuthInterface ggImpl = null;
	
	public static void Init(Context actContext) {
		// Each provider is loaded once. If its class is missing or fails to instantiate, the field
		// stays null and later requests of that type report an error instead.
		if (fbImpl == null) {
			try {
				fbImpl = (AuthInterface) Class.forName("com.brivirix.auth.FB_AuthHelper").newInstance();
			} catch (Exception e) {}
			if (fbImpl != null) {
				fbImpl.init(actContext);
			}
		}
		if (ggImpl == null) {
			try {
				ggImpl = (AuthInterface) Class.forName("com.brivirix.auth.GG_Auth").newInstance();
			} catch (Exception e) {}
			if (ggImpl != null) {
				ggImpl.init(actContext);
			}
		}
	}
	
	static void FB_Auth(JSONObject param) {
		if (fbImpl == null) {
			CocosJni.nativeCallBackAuthReult(-100, "fb impl init fail", "");
			return;
		}
		fbImpl.authReq(param);
	}
	
	static void GG_Auth(JSONObject param) {
		if (ggImpl == null) {
			CocosJni.nativeCallBackAuthReult(-101, "gg impl init fail", "");
			return;
		}
		ggImpl.authReq(param);
	}
	
	/**
	 * Type of the last dispatched request (1 Facebook, 2 Google). It is 0 until the first request
	 * whose parameters parse.
	 */
	static int authReqType = 0;
	
	public static void AuthRequest(int type, String aParam) {
		Log.d("AuthManage", "AuthRequest type=" + type + " param=" + aParam);
		JSONObject param = null;
		try {
			param = new JSONObject(aParam);
		} catch (JSONException e) {
			// Bad JSON stops here, before authReqType changes, so results still go to the provider
			// of the previous request.
			CocosJni.nativeCallBackAuthReult(-101, "param init error", "");
			return;
		}
		authReqType = type;
        final JSONObject funcParam = param;
        // Provider calls are posted to the UI thread. Results reach native code later through the
        // providers' callbacks, not through this method's return.
        Cocos2dxActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (type == 1) {
            		FB_Auth(funcParam);
            	} else if (type == 2) {
            		GG_Auth(funcParam);
            	} else {
            		CocosJni.nativeCallBackAuthReult(-102, "unknown auth type", "");
            	}
            }
        });
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (authReqType == 1 && fbImpl != null) {
			fbImpl.onActivityResult(requestCode, resultCode, data);
		}
		if (authReqType == 2 && ggImpl != null) {
			ggImpl.onActivityResult(requestCode, resultCode, data);
		}
	}
}
