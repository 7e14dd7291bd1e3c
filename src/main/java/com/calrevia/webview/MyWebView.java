/*
 * Shows a full-screen, non-cancelable dialog whose WebView loads the URL that InitInfo stored in
 * static fields, so InitInfo has to run before the dialog is created. Page-load callbacks and
 * JavaScript alerts post to a per-dialog Handler on the main looper, which shows or hides the
 * loading bar and shows alert boxes. Exit requests from the exit button, from Back with no history
 * left, or from the page calling CallbackByJS post WEB_VIEW_QUIT_MSG to WebViewHelper's handler,
 * which tears the dialog down. Non-empty strings the page passes to CallbackByJS go to that same
 * handler as WEB_VIEW_PARAM. Links on the loaded URL's host stay in the view, and links on other
 * hosts open in a browser.
 */
package com.calrevia.webview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.calrevia.MainActivity;
import com.calrevia.util.RTools;

public class MyWebView extends Dialog {

	private static final String TAG = "MyWebView";
	private WebView webView;
	private MainActivity mainActivity;
	/**
	 * Theme passed to the Dialog constructor; it is static, so every instance uses the same
	 * full-screen style.
	 */
	private static int iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
	
	public ProgressBar proBar = null;

	/**
	 * Set once a quit message has been posted. The Back key and CallbackByJS check it so they post
	 * no second one; each new dialog starts at false.
	 */
	private boolean bQuitReqIsSend = false;

	/**
	 * False from onPageStarted until onPageFinished of the current load.
	 */
	public boolean bPageIsLoaded = false; 
	public Handler handlerMsg = null;

    /**
     * Static because WebViewHelper fills them through InitInfo before constructing the dialog, and
     * onCreate reads strUrl and bShowExitBtn later.
     */
    protected static String strUrl = "";
    protected static int needWidth = 0;
    protected static int needHeight = 0;
    protected static boolean bShowExitBtn = true;
	/**
	 * Call before the dialog is shown. onCreate reads strUrl and bShowExitBtn, and the size fields
	 * are reset to 0 on every call.
	 */
	public static void InitInfo(String strUrl, boolean bShowExitBtn){
		MyWebView.strUrl = strUrl;
		MyWebView.needWidth = 0;
		MyWebView.needHeight = 0;
		MyWebView.bShowExitBtn = bShowExitBtn;
	}

	public MyWebView(MainActivity mainActivity) {
		super(mainActivity, iWndStyle);
        this.mainActivity = mainActivity;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this stays
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏显示
        // API 28 is the first level with layoutInDisplayCutoutMode. SHORT_EDGES lets the page draw
        // into the notch area along the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
        	//9.0全面屏适配
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
		// Back never cancels the dialog; onKeyDown decides what Back does.
		setCancelable(false);

        setContentView(RTools.getLayout("webview")); //your activity main in res/layout

        proBar = findViewById(RTools.getID("loadingbar"));
        // Hidden until onPageStarted posts message 1.
        proBar.setVisibility(View.GONE);

        ImageButton img1 = findViewById(RTools.getID("img1"));
        // The button handler does not check bQuitReqIsSend, so each tap posts a quit.
        // WebViewHelper ignores the later ones once its dialog reference is null.
        if (bShowExitBtn) {
        	img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.loadUrl("javascript:notice_exit_android();");
					bQuitReqIsSend = true;
					Message msg = new Message();
					msg.what = WebViewHelper.WEB_VIEW_QUIT_MSG;
		            WebViewHelper.handlerMsg.sendMessage(msg);
				}
			});
		}
		else {
			img1.setVisibility(View.GONE);
		}

		// Codes: 1 shows the loading bar, 2 hides it, 3 shows an alert with msg.obj as text. It is
		// built before the WebView clients are set and before loadUrl, so callbacks always find it
		// non-null.
		handlerMsg = new Handler(mainActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					proBar.setVisibility(View.VISIBLE);
				}
				else if (msg.what == 2) {
					proBar.setVisibility(View.GONE);
				}
				else if (msg.what == 3) {
	        		new AlertDialog.Builder(mainActivity)
	        		.setTitle("提示")
	        		.setMessage((String)msg.obj)
	        		.setPositiveButton("确定", null)
	        		.create().show();
				}
			}
		};
        
        webView = findViewById(RTools.getID("webView")); //your webView's ID

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocus();

		webView.clearHistory();
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setTextZoom(100);

		webView.getSettings().setLoadWithOverviewMode(true);
		// Exposes this dialog's @JavascriptInterface methods, here CallbackByJS, to page scripts
		// as the global object "wst".
		webView.addJavascriptInterface(this, "wst");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		//允许访问文件
		webView.getSettings().setAllowFileAccess(true);
		//支持多窗口
		webView.getSettings().setSupportMultipleWindows(true);
		//开启 Application Caches 功能
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		// LOAD_NO_CACHE fetches every resource from the network and never from the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		String strNewUA = webView.getSettings().getUserAgentString();
		// Every request from this view carries a User-Agent ending in ";tongits", which the page
		// and its server can check.
		strNewUA = strNewUA + ";tongits";
		webView.getSettings().setUserAgentString(strNewUA);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading " + url);
				// Only the opened page's own site loads here, where the page can call "wst"; other
				// sites open in the browser.
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(strUrl).getHost())) {
					view.loadUrl(url);
				} else {
					WebViewHelper.OpenBrowser(url);
				}
				// Returning true stops the WebView's own navigation; a same-host URL is loaded by
				// the explicit loadUrl instead. For example, with strUrl on host A, a link to A
				// loads here and a link to host B goes to OpenBrowser.
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(TAG, "onPageStarted " + url);
				// Marks the page as loading and posts 1 so the loading bar appears.
				bPageIsLoaded = false;
				handlerMsg.sendEmptyMessage(1);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				bPageIsLoaded = true;
				handlerMsg.sendEmptyMessage(2);
				Log.d(TAG, "onPageFinished " + url);
				// A finished about:blank load does not make the view visible; any other URL does.
				if(!url.equalsIgnoreCase("about:blank")) {
					webView.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				Message msgAlert = new Message();
				msgAlert.what = 3;
				msgAlert.obj = message;
				handlerMsg.sendMessage(msgAlert);
				// The alert is confirmed at once so the script keeps running, and the message
				// appears through the handler's AlertDialog instead of the WebView's own dialog.
				result.confirm();
				return true;
			}
        });

		// Downloads are not saved here; the URL is handed to any app that handles ACTION_VIEW.
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		// clearCache(true) also deletes disk-cached files, so the first load below starts with an
		// empty cache.
		webView.clearCache(true);
		webView.clearHistory();

		webView.loadUrl(strUrl);
		Log.d(TAG,"loadUrl:" + strUrl);
	}

	
	/**
	 * 询问是否退出
	 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 监听back键
			if(keyCode == KeyEvent.KEYCODE_BACK){
				// Back walks the WebView history first. Only with no history left does it tell the
				// page and post a single quit.
				if (webView.canGoBack()) {
					webView.goBack();
				} 
				else {
					if (!bQuitReqIsSend) {
						webView.loadUrl("javascript:notice_exit_android();");
						bQuitReqIsSend = true;
						Message msg = new Message();
						msg.what = WebViewHelper.WEB_VIEW_QUIT_MSG;
			            WebViewHelper.handlerMsg.sendMessage(msg);
					}
				}
				// Back returns false in both branches and never reaches super.onKeyDown.
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}
		
	/**
	 * js调用java 退出有两个意思：
	 * 1.直接退出输出模块
	 * 2.js操作浏览器导致退出，比如点'返回'跳到其它页面
	 * @param param
	 * @param strIfQuit
	 */
		@JavascriptInterface
		public void CallbackByJS(String param,String strIfQuit) {

			// Called from page script on the WebView's JavaScript bridge thread, not the UI
			// thread, so all work is posted to WebViewHelper's main-looper handler.
			Log.d(TAG, "CallbackByJS param=" + param + " strIfQuit=" + strIfQuit);
		    System.out.println("js调用了java函数CallbackByJS,strParam=" + param + ",strIfQuit=" + strIfQuit + " " + bQuitReqIsSend);
	
			// The quit check runs before the param check. When both are set, the quit message is
			// queued ahead of the param message.
			if (strIfQuit.equalsIgnoreCase("true")) {
				if (!bQuitReqIsSend) {
					bQuitReqIsSend = true;
					Message msg = new Message();
					msg.what = WebViewHelper.WEB_VIEW_QUIT_MSG;
		            WebViewHelper.handlerMsg.sendMessage(msg);
				}
			}
			if (param == null) {
			    return;
			}
			// An empty string is ignored; any non-empty one is forwarded.
			if (param.length() > 0) {
				//如"copy_text_我是谁!"表示复制文字"我是谁!"到系统剪贴板
				Message msg = new Message();
				msg.what = WebViewHelper.WEB_VIEW_PARAM;
				msg.obj = param;
	            WebViewHelper.handlerMsg.sendMessage(msg);
			}
		}

		public WebView GetWebView() {
			return webView;
		}

		public void hideBar() {
			// Hides the status and navigation bars. IMMERSIVE_STICKY lets the bars reappear
			// briefly on a swipe and hide again.
			int nType = View.SYSTEM_UI_FLAG_LOW_PROFILE |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide navigation bar
					View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(nType);
		}

	@Override
	public void onStart() {
		System.out.println("---mywebview onStart SDK_INT=" + Build.VERSION.SDK_INT + "-------");
		super.onStart();
		// Re-applied on both start and stop, so the bars stay hidden around the dialog's
		// visibility changes.
		hideBar();
	}

	@Override
	public void onStop() {
		super.onStop();
		hideBar();
	}

	private class MyWebViewDownLoadListener implements DownloadListener {  
	   
		@Override  
		public void onDownloadStart(String url, String userAgent,  
	              String contentDisposition, String mimetype, long contentLength) {  
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			mainActivity.startActivity(intent);
	       }   
	}
	
}
