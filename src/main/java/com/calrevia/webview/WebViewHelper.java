/*
 * Drives the in-game web dialog from the game side. Init must run first, because it creates the
 * static main-looper Handler through which every open, quit, bar-hiding and page-parameter request
 * passes. OpenWebView parses a JSON request, stores the URL through MyWebView.InitInfo, records
 * the app's starting orientation, rotates if the request needs it, and posts WEB_VIEW_OPEN_MSG
 * once the screen matches. A quit restores that orientation, destroys the WebView and dismisses
 * the dialog. Page parameters are either copied to the clipboard or passed to native code through
 * CocosJni.
 */
package com.calrevia.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.calrevia.AndroidApi;
import com.calrevia.CocosJni;
import com.calrevia.MainActivity;

import org.json.JSONObject;

public class WebViewHelper {
	/**
	 * Codes for this class's handler only; MyWebView's own handler uses the separate codes 1 to 3.
	 */
	public static final int WEB_VIEW_PARAM = 20;
    public static final int WEB_VIEW_OPEN_MSG = 17;
    public static final int WEB_VIEW_QUIT_MSG = 18;
    public static final int HIDE_VIRTUAL_BAR  = 19;


    static final String TAG = "WebViewHelper";
	private static MyWebView myWebView;
	private static MainActivity mainActivity;
	/**
	 * -1 means not yet recorded. The first OpenWebView sets it, and nothing shown here resets it.
	 */
	private static int defaultAppOrientation = -1; //兼容竖屏和横屏两种

	public static Handler handlerMsg = null; //处理界面消息

	public static void Init(MainActivity activity) {
		mainActivity = activity;

		//界面线程消息事件
		handlerMsg = new Handler(mainActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WEB_VIEW_OPEN_MSG) {
					Log.d(TAG, "WEB_VIEW_OPEN_MSG");
					// A dialog that is still open is shown again rather than replaced.
					if (myWebView == null) {
						myWebView = new MyWebView(mainActivity);
					}
					myWebView.show();
				}
				else if (msg.what == WEB_VIEW_QUIT_MSG) {
					Log.d(TAG, "WEB_VIEW_QUIT_MSG");
					// After the first quit the reference is null, so repeated quit messages, such
					// as several exit-button taps, do nothing.
					if (myWebView == null) {
						return; //退一次就好
					}
					// If the screen differs from the recorded default, a landscape default is
					// restored; any other default value gives portrait.
					if (AndroidApi.GetScreenOrientation() != defaultAppOrientation) {
						if (defaultAppOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { //从竖屏切回横屏
							mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						else {
							mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						// A background thread waits 1000 ms for the rotation, then posts
						// HIDE_VIRTUAL_BAR back to this handler.
						new Thread() {
							public void run() {
								try {
									//等待1秒，让界面旋转完之后，再隐藏虚拟按键
									sleep(1000);
									Message msg = new Message();
									msg.what = HIDE_VIRTUAL_BAR;
									handlerMsg.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}

					// The view is detached and stopped, and JavaScript is turned off, before
					// destroy(). A failure in destroy is logged so the dialog is still dismissed.
					if (myWebView.GetWebView() != null) {
						ViewParent parent = myWebView.GetWebView().getParent();
						if(parent != null) {
							((ViewGroup)parent).removeView(myWebView.GetWebView());
						}

						myWebView.GetWebView().stopLoading();
						myWebView.GetWebView().getSettings().setJavaScriptEnabled(false);
						myWebView.GetWebView().clearHistory();
						myWebView.GetWebView().removeAllViews();
						try {
							myWebView.GetWebView().destroy();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					myWebView.dismiss();
					// Cleared so the next open builds a fresh dialog, whose onCreate reads the
					// newly stored URL.
					myWebView = null;
				}
				else if (msg.what == HIDE_VIRTUAL_BAR) { //游戏内打开网页，然后关掉，游戏显示又有虚拟按键了
					mainActivity.hideVirtualButton();
				}
				else if (msg.what == WEB_VIEW_PARAM){
					String str = (String)msg.obj;
					// "copy_text_" is 10 characters, so substring(10) keeps the rest;
					// "copy_text_abc" copies "abc".
					if (str.startsWith("copy_text_")) {
						//如"copy_text_我是谁!"表示复制文字"我是谁!"到系统剪贴板
						AndroidApi.CopyTextToSysClipBoard(str.substring(10));
					}
					else {
						// Any other string goes to native code with status 0; parse errors in
						// OpenWebView use -100.
						CocosJni.nativeCallBackWebView(0, str);
					}
				}
			}
		};
	}

	/**
	 * 系统浏览器打开网页
	 * @param strUrl
	 */
	public static void OpenBrowser(String strUrl) {
		try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(strUrl);
            intent.setData(content_url);
            // First targets the stock browser activity by class name. If that activity is absent,
            // startActivity throws and the catch retries with a plain ACTION_VIEW intent that any
            // browser can take.
            intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
            mainActivity.startActivity(intent);
        }
        catch(Exception e) {
            Log.e(TAG, e.toString());
            try {
                Uri uri = Uri.parse(strUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mainActivity.startActivity(intent);
            }
            catch(Exception ee) {
                Log.e(TAG, ee.toString());
            }
        }
	}

	/**
	 * 游戏内部自带的webview
	 * @param strParam
	 */
	public static void OpenWebView(String strParam) {
		String strUrl;
		final int orientation;
		boolean bShowExit;
		try {
			// Expects keys "url", "orientation" and "show_exit"; a missing key or wrong type
			// throws, reports -100 to native, and nothing opens.
			JSONObject jsonObject = new JSONObject(strParam);
			strUrl = jsonObject.getString("url");
			orientation = jsonObject.getInt("orientation");
			bShowExit = jsonObject.getBoolean("show_exit");
		}
		catch (Exception e) {
			Log.d(TAG, e.toString());
			CocosJni.nativeCallBackWebView(-100, "param error");
			return;
		}

		MyWebView.InitInfo(strUrl, bShowExit);
		
		// Recorded before any rotation, so it holds the app's own orientation for the restore at
		// quit.
		if (defaultAppOrientation == -1) { //先记录竖屏还是横屏的默认值，以便关闭web view的时候对屏幕恢复
			defaultAppOrientation = AndroidApi.GetScreenOrientation();
		}

		if (defaultAppOrientation != orientation) { //不同时才转屏
			//动态修改屏幕方向
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else {
				mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			//判断屏幕已经旋转
			new Thread() {
				public void run() {
					while (true) {
						if (orientation == AndroidApi.GetScreenOrientation()) {
							Message msg = new Message();
							msg.what = WEB_VIEW_OPEN_MSG;
							handlerMsg.sendMessage(msg);
							break;
						}
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}
			}.start();
		}
		else {
			// The orientation already matches, so the dialog opens without waiting.
			Message msg = new Message();
			msg.what = WEB_VIEW_OPEN_MSG;
			handlerMsg.sendMessage(msg);
		}
	}
}
