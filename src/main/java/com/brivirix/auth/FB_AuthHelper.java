/*
 * Signs in with Facebook and reports the user id and access token to native code with code 1.
 * authReq reuses a current, unexpired token, unless force_auth is set, in which case it logs out
 * first. Otherwise requestFBLogin registers a callback on the shared CallbackManager and starts a
 * login asking for profile, gender and friends permissions. The outcome arrives only after
 * AuthManage forwards onActivityResult here, which passes it to that CallbackManager.
 */
package com.brivirix.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calrevia.CocosJni;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class FB_AuthHelper implements AuthInterface {
	/**
	 * Static and created lazily on the first fresh login. onActivityResult ignores results until
	 * it exists.
	 */
	public static CallbackManager fbCallback = null;
	final static String TAG = "FB_AuthHelper";
	
	@Override
	public void init(Context actContext) {
	}

	@Override
	public void authReq(JSONObject param) {
		//检查之前是否有登录信息
        AccessToken curToken = AccessToken.getCurrentAccessToken();
        boolean forceAuth = param.optBoolean("force_auth", false);//是否要强制重新授权
        Log.d(TAG, "authReq force_auth="+forceAuth);
        // A forced re-auth logs out and clears the local token, so the branch below always starts
        // a fresh login.
        if (forceAuth && curToken != null) {
        	LoginManager.getInstance().logOut();
        	curToken = null;
        }
        // An expired token also falls through to a new login rather than being reported.
        if( curToken!=null && !curToken.isExpired()) {
        	String fbUserID = curToken.getUserId();
        	String fbToken = curToken.getToken();
        	Log.d(TAG, "authReq 1 id="+fbUserID);
        	CocosJni.nativeCallBackAuthReult(1, fbUserID, fbToken);
        } else {
        	requestFBLogin();
        }
	}
	
	private void requestFBLogin() {
		if ( fbCallback == null ) {
			fbCallback = CallbackManager.Factory.create();
		}
		LoginManager.getInstance().registerCallback(fbCallback,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                    	String fbUserID = loginResult.getAccessToken().getUserId();
                    	String fbToken = loginResult.getAccessToken().getToken();
                    	Log.d(TAG, "requestFBLogin onSuccess id="+fbUserID);
                    	CocosJni.nativeCallBackAuthReult(1, fbUserID, fbToken);
                    }
                    @Override
                    public void onCancel() {
                    	// Outcome codes: 1 success with id and token, -1 user cancel, -2 error
                    	// carrying the SDK message.
                    	CocosJni.nativeCallBackAuthReult(-1, "user cancel", "");
                    }
                    @Override
                    public void onError(FacebookException error) {
                    	CocosJni.nativeCallBackAuthReult(-2, error.getMessage(), "");
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(Cocos2dxActivity.getActivity(), Arrays.asList("public_profile", "user_gender", "user_friends"));
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (fbCallback != null) {
			fbCallback.onActivityResult(requestCode, resultCode, data);
		}
	}
}
