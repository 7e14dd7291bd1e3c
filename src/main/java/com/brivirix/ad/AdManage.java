/*
 * Exposes static ad entry points that delegate to one shared instance created by Init. Init loads
 * com.brivirix.ad.AdManageTT by name and falls back to this base class when that fails. The base
 * class's methods do nothing, report ads as disabled and not ready, and answer reward-video
 * requests with an error through the native callback. Calls made before Init either do nothing or
 * return false or 0, except AddRewardVideoAD, which reports the error directly.
 */
package com.brivirix.ad;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdManage  {
	/**
	 * Set once by Init and never cleared, so a second Init returns early and keeps the first
	 * implementation.
	 */
	private static AdManage mImpl = null;
	private static boolean bInit = false;
	//初始化 
	public static void Init(Context activity)
	{
		if(mImpl!=null)
			return;
		try
		{
		    // Any failure here is swallowed: a missing class, one that cannot be instantiated, or
		    // one that is not an AdManage. mImpl then stays null and the base class is used.
		    mImpl=(AdManage) Class.forName("com.brivirix.ad.AdManageTT").newInstance();
		}
		catch(Exception e)
		{
		}
		if(mImpl==null)
			mImpl=new AdManage();
		mImpl.InitSDK(activity);
	}
	public static void HandleNewIntent(Intent i){
		if(mImpl!=null){
			mImpl.handleNewIntent(i);
		}
	}
	
	public static void OnPause(){
		if(mImpl!=null){
			mImpl.onPause();
		}
	}
	public static void OnResume(){
		if(mImpl!=null){
			mImpl.onResume();
		}
	}
	
	public static boolean isEnabled(){
		if(mImpl!=null){
			return mImpl.enabled();
		}
		return false;
	}
	
	public static int GetSdkType() {
		if (mImpl != null) {
			return mImpl.getSdkType();
		}
		return 0;
	}
	public static void SetSdkType(int nType) {
		if (mImpl != null) {
			mImpl.setSdkType(nType);
		}
	}
	public static boolean IsRewardVideoReady() {
		if (mImpl != null) {
			return mImpl.isRewardVideoReady();
		}
		return false;
	}
	public static void PreloadAd(int nAdType, String sAdid) {
		if (mImpl != null) {
			mImpl.preloadAd(nAdType, sAdid);
		}
	}

	public static void AddRewardVideoAD(String adid, int iOrientation, int callbackId){
		if(mImpl!=null){
			mImpl.addRewardVideoAD(adid, iOrientation, callbackId);
		}else{
			// Without an implementation the callback id still gets an answer, error code -103 with
			// fType 1, so the caller is not left waiting.
			nativeAwardVideoCallBack(callbackId, -103, "无法播放视频。", 1);
		}
	}
	
	/**
	 * These ad kinds have no implementation at this level; the calls do nothing even after Init.
	 */
	public static void AddInteractionAD(String adid, int iOrientation, int posType){}
	public static void AddBannerAD(String adid, int iOrientation, int x, int y, int bw, int bh){}
	public static void RemoveBanner(){}
	public static void AddNormalVideo(String adid, int arg, int callbackId){}

	boolean enabled(){return false;}

	int getSdkType(){return 0;}
	void setSdkType(int n){}

	boolean isRewardVideoReady(){return false;}
	void preloadAd(int a, String t){}
	
	void addRewardVideoAD(String adid, int iOrientation, int callbackId){
		// The base implementation fails the same way as the uninitialized path in
		// AddRewardVideoAD, so callers see one error whether or not the reflected class loaded.
		nativeAwardVideoCallBack(callbackId, -103, "无法播放视频。", 1);
	}

	public static native void nativeAwardVideoCallBack(int cbid, int errCode, String errStr, int fType);
	
	void InitSDK(Context activity){
		Log.d("AdManage", "InitSDK base!");
	}
	
	void handleNewIntent(Intent i){
	}

	void onPause(){
	}

	void onResume(){
	}
}
