/*
 * Signs in with Google and returns the account id, ID token and server auth code to native code as
 * one JSON string. authReq builds the sign-in client once, signing out first when force_auth is
 * set and a client already exists. It then launches the sign-in activity with request code 20001.
 * onActivityResult handles only that code and reads the account from the returned intent. Errors
 * map to -201 (launch failed), -202 (API status, including cancellation) and -203 (anything else).
 */
package com.brivirix.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.calrevia.CocosJni;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class GG_Auth implements AuthInterface {
	final static String TAG = "GG_Auth";
	/**
	 * Built on the first request and reused afterwards, so the options below are applied only
	 * once.
	 */
	static GoogleSignInClient mGoogleSignInClient;
	
	@Override
	public void init(Context actContext) {}
	
	@Override
	public void authReq(JSONObject param) {
		boolean forceAuth = param.optBoolean("force_auth", false);//是否要强制重新授权
        Log.d(TAG, "authReq force_auth="+forceAuth);
        // On the very first request there is no client yet, so force_auth has nothing to sign out.
        if (forceAuth && mGoogleSignInClient != null) {
        	mGoogleSignInClient.signOut();
        }
        if (mGoogleSignInClient == null) {
        	String google_clientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
        	GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestServerAuthCode(google_clientId).requestIdToken(google_clientId).build();
        	mGoogleSignInClient = GoogleSignIn.getClient(Cocos2dxActivity.getContext(), gso);
        }
        try {
        	Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        	// 20001 must match the check in onActivityResult. AuthManage forwards results here
        	// only while the last request type is 2.
        	Cocos2dxActivity.getActivity().startActivityForResult(signInIntent, 20001);
        } catch (Exception e) {
        	CocosJni.nativeCallBackAuthReult(-201, "launch google sign in failed", "");
        }
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 20001) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				// getResult throws ApiException for a failed sign-in, so the lines below run only
				// with an account.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				JSONObject authInfo = new JSONObject();
				authInfo.put("id", account.getId());
				authInfo.put("idToken", account.getIdToken());
				authInfo.put("serverAuthCode", account.getServerAuthCode());
				String authStr = authInfo.toString();
				Log.d(TAG, "Google auth res id = "+account.getId());
				// Unlike the Facebook path, the whole payload goes in the second argument and the
				// third is empty.
				CocosJni.nativeCallBackAuthReult(1, authStr, "");
			} catch (ApiException e) {
				Log.e(TAG, "signInResult:failed code=" + e.getStatusCode() + " msg=" + e.getMessage());
				// Cancellation and other API failures share code -202 and differ only in the
				// message text.
				if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
					CocosJni.nativeCallBackAuthReult(-202, "User canceled the operation", "");
				} else {
					CocosJni.nativeCallBackAuthReult(-202, "Google api exception : "+e.getStatusCode(), "");
				}
			} catch (Exception e) {
				CocosJni.nativeCallBackAuthReult(-203, e.toString(), "");
			}
		}
	}
}
