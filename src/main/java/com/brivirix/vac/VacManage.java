/*
 * Routes purchase requests from game code to a helper loaded by reflection, and returns results to
 * the engine bridge that matches the current request type. WWVac records the type and parses the
 * JSON parameter, then hands it to the helper on the UI thread. Early failures are reported with
 * negative codes through CallBackVacResult. g_iNowVacType is the shared state: it is set when a
 * request starts and reset to 0 once a result is delivered or CallBackVacOver runs.
 */
package com.brivirix.vac;

import android.util.Log;

import com.calrevia.CocosJni;
import com.calrevia.MyApplication;
import com.brivirix.da.DataAnalysis;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class VacManage {

	private static final String TAG = "VacManage";
	private static int g_iNowVacType;
	public static final int GOOGLE_PAY = 1;
	static VacInterface gpImpl;
	
	/**
	 * Loads the helper by class name. If loading fails, gpImpl stays null and the next call tries
	 * again; init runs only after a successful load.
	 */
	static void CreateGPInstance() {
		if (gpImpl == null) {
			try {		  				
				gpImpl = (VacInterface) Class.forName("com.brivirix.vac.GP_VacHelper").newInstance();
			}
			catch (Exception e) {}	   	    

			if (gpImpl != null) {
				gpImpl.init();
			}
		}
	}
	
	static void GooglePay(final JSONObject param) {
		CreateGPInstance();
		if (gpImpl == null) {
			CallBackVacResult(-102, "vac instance error", "");
			return;
		}
		gpImpl.vac(param);
	}
	
	
	
	
	/**
	 * Types 1 and 2 share one helper. If it cannot be created, the case falls through to default
	 * and returns false.
	 */
	public static boolean WWEnabled(int type)
	{
		switch (type)
		{
		case GOOGLE_PAY:
		case 2:
		{
			CreateGPInstance();
			if (gpImpl != null) {
				return gpImpl.isEnable();
			}
		}
		default:
			return false;
		}
		
	}
	
	public static void WWVac(int type, String param)
	{	
		Log.d(TAG, "WWVac type="+type+" param="+param);		
		// This must be set before any CallBackVacResult below, because that method picks its
		// target from this value.
		g_iNowVacType = type;
		
		final JSONObject param_s;
		try {			
			param_s = new JSONObject(param);			
		} catch (JSONException je1) {							
			CallBackVacResult(-101, "param init error", "");
			return;
		}
		switch (type)
		{
		case GOOGLE_PAY:
		case 2:
			{
				
			}
			break;
		default:
			{
				CallBackVacResult(-101, "param type error", "");
				return;
			}
		}
		
		// Parsing and type checks run on the calling thread; only helper creation and the request
		// itself run on the UI thread.
		MyApplication.GetNowRunningActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {				
				GooglePay(param_s);				
			}
		});
		
	}
	
	public static void CallBackVacOver() {			
		g_iNowVacType = 0;
	}
	
	public static void onResume() {
		Log.d(TAG, "onResume g_iNowVacType="+g_iNowVacType);
	}
	
	/**
	 * Type 1 goes to CocosJni. Type 2 is sent by reflection as "res|result", for example
	 * "-101|param type error", and extra is dropped. Any other type is only logged, and reflection
	 * failures are logged and swallowed.
	 */
	public static void CallBackVacResult(int res, String result, String extra)
	{
		Log.d(TAG, "CallBackVacResult type="+g_iNowVacType+" res="+res+" result="+result+" extra="+extra);		
		int nowType = g_iNowVacType;
		if (nowType == GOOGLE_PAY)
		{			
			CocosJni.nativeCallBackVacResult(res, result, extra);	
		}
		else if (nowType==2) {
			try {
				Class<?> class_u3d = Class.forName("com.unity3d.player.UnityPlayer");
				Method nativeMethod = class_u3d.getMethod("UnitySendMessage", String.class, String.class, String.class);
				
				String message = String.valueOf(res)+"|"+result;
				Log.d(TAG, "UnitySendMessage RefuelAdapter CallBackRefuelResult "+message);
				nativeMethod.invoke(null, "RefuelAdapter", "CallBackRefuelResult", message);
				
			} catch (Exception e) {
				Log.d(TAG, "UnitySendMessage e="+e.toString());
			}
			
		}		
		// Reset so that a later duplicate callback reaches neither bridge.
		g_iNowVacType = 0;
	}
	
	public static void WWVacFinish(int type)
	{
		Log.d(TAG, "WWVacFinish type = "+type);
		switch (type)
		{
		case GOOGLE_PAY:
		case 2:
			{
				// Uses the existing helper without creating one, so finishing before any request
				// does nothing.
				VacInterface vacImpl = gpImpl;
				if (vacImpl != null) {
					vacImpl.finishOrder();
				}
			}
			break;
		default:
			return;
		}		
	}
	
	/**
	 * Errors from building the JSON or from tracking are logged, not thrown.
	 */
	public static void Track(String product_id, String order_no, String order_step) {
		try {
			JSONObject order_js = new JSONObject();
			order_js.put("product_id", product_id);
			order_js.put("order_no", order_no);
			order_js.put("order_step", order_step);			
			DataAnalysis.Track("infull_step", order_js);
		} catch (Exception e) {
			Log.e(TAG, "Track error = "+e.toString());
		}
	}
	
}
