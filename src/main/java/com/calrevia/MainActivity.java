/*
 * Runs the game's main screen on the Cocos2d-x activity. It sets up the helper modules, the
 * OpensdkGameWrapper and the orientation listener only when it is the root of its task. Launch
 * strings reach native code through CocosJni.nativeCallBackResumeParam from three places: the
 * install referrer on first start, intent data containing "launch/", and Firebase dynamic links.
 * The last two are rechecked on every resume. Activity results are routed by request code to
 * image, Unity-range, feature-delivery or third-party handlers. While the window has focus, the
 * orientation listener switches between the two landscape modes.
 */
package com.calrevia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.gme.av.wrapper.OpensdkGameWrapper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.gp.FeatureDelivery;
import com.calrevia.util.ImageUtil;
import com.calrevia.util.RTools;
import com.calrevia.webview.WebViewHelper;
import com.brivirix.ad.AdManage;
import com.brivirix.auth.AuthManage;
import com.brivirix.da.DataAnalysis;
import com.brivirix.loc.LocService;
import com.brivirix.share.ShareManage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity
{
    static final String TAG = "MainActivity";
    /**
     * Created in StartOrientationListen and left null when onCreate returns early for a task it
     * does not root, which is why onWindowFocusChanged checks it before use.
     */
    OrientationEventListener mOrientationListener = null;
    /**
     * Static, so the GL-thread runnable reads the same wrapper; each onCreate that passes the
     * task-root check replaces it.
     */
    static OpensdkGameWrapper gameWrapper;
    static {
        // Runs once at class load, before any onCreate builds the wrapper.
        OpensdkGameWrapper.loadSdkLibrary();
    }

    //引擎加载和初始化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate hash=" + hashCode() + " task=" +getTaskId() + " isTaskRoot=" +isTaskRoot());
        // A second instance started in a task it does not root skips all setup below, and the
        // static modules keep whatever state the first instance gave them.
        if (!isTaskRoot())
        {
            return;
        }
        AndroidApi.IniAndroidApi(this);
        RTools.Ini(this);
        WebViewHelper.Init(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gameWrapper = new OpensdkGameWrapper(this);

        // initOpensdk is posted to the GL thread rather than called here on the UI thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                gameWrapper.initOpensdk(); //初始化sdk的样例方法，游戏可以根据自己需求调用
            }
        });

        DataAnalysis.Init(this);
        // Only does work on the app's first start, because isFirstStart flips its stored flag on
        // that call.
        getInstallReferrer();

        StartOrientationListen();
        AuthManage.Init(this);
        AdManage.Init(this);
    }
    

    /**
     * Hashes each signing certificate of this package with SHA and logs the Base64 form with
     * default flags; a failed package lookup or a missing algorithm is swallowed, and nothing is
     * logged.
     */
    void getFaceBookKey() //测试获取密钥
    {
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),PackageManager.GET_SIGNATURES);
            for(Signature signature:info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("tyl", "KeyHash="+Base64.encodeToString(md.digest(), 0));
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {}
        catch(NoSuchAlgorithmException e)
        {}
    }

    //申请启动和检测启动访问权限
    private void checkRequestPermissions()
    {
        // Runtime permissions exist from API 23; below that the method does nothing.
        if(android.os.Build.VERSION.SDK_INT >= 23)
        {
            List<String> permLst = new ArrayList<String>();

            //读取手机状态权限，原本用来判断设备id
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
            && android.os.Build.VERSION.SDK_INT < 29) //Android 10 之后废弃
            {
                permLst.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permLst.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            int iListSize = permLst.size();

            // Requests only when at least one permission is missing, using request code 1000; the
            // answer reaches onRequestPermissionsResult, which acts only on LOCATE_REQUEST.
            if(iListSize>0)
            {
                String[] pers =  new String[iListSize];

                ActivityCompat.requestPermissions(this
                        ,permLst.toArray(pers)
                        ,1000);
            }
            else
            {
                Log.d(TAG, "checkRequestPermissions 0 need!!!");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only location results are forwarded, with the grant array passed as is.
        if(requestCode== RequestCode.LOCATE_REQUEST)
        {
            LocService.PermissionResult(grantResults);
        }
    }

    /**
     * Always returns an empty string.
     */
    public static String getLastKnownLocation()
    {
        return "";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode=" + requestCode);
        // Checks run in order, so a code matched early never reaches a later branch; 69 and 96 go
        // to ZoomPhotoResult, and any unmatched code goes to both AuthManage and ShareManage.
        if (requestCode == RequestCode.IMG_ALBUM)
        {
            ImageUtil.SelectAlbumResult(resultCode, data);  //从相册获取图片
        } else if (requestCode == RequestCode.IMG_TAKE_PHOTO) {
            ImageUtil.SnapshotResult(resultCode);
        } else if (requestCode == 69 || requestCode == 96) {
            ImageUtil.ZoomPhotoResult(requestCode, data);
        } else if (requestCode >= RequestCode.UNITY_REQUEST && requestCode < RequestCode.UNITY_REQUEST_END) {
            if (resultCode == RESULT_OK) {
                String UnityData = data.getStringExtra("UNITY_DATA");
                if (UnityData == null) UnityData = "";
                // Example: request 2005 with extra "abc" sends "2005|abc"; a missing extra sends
                // "2005|".
                String resData = requestCode + "|" + UnityData;
                //调用原生层的回调方法
                Log.d(TAG, "onActivityResult resData=" + resData);
                CocosJni.nativeCallBackResumeParam(resData);
            }
        } else if (requestCode == RequestCode.FEATURE_DELIVERY)
        {
            FeatureDelivery.onActivityResult(requestCode, resultCode, data);
        } else {
            //第三方回调
            AuthManage.onActivityResult(requestCode, resultCode, data);
            ShareManage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent hash=" + hashCode());
        // Replaces the stored intent so the next onResume reads the new data in processExtraData
        // and getDynamicLinkData.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause hash=" + hashCode());
        AdManage.OnPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume hash=" + hashCode());
        AdManage.OnResume();
        // Runs before getDynamicLinkData, so a "launch/" URI is sent and cleared before the
        // dynamic-link lookup reads the same intent.
        processExtraData();
        getDynamicLinkData();
    }

    private void processExtraData()
    {
        Intent intent = getIntent();
        if (intent  == null) return;
        String dataString = intent.getDataString();
        if (dataString == null) return;
        // Only data containing "launch/" is sent to native code. It is then cleared so later
        // resumes of the same intent do not send it again. Other data stays and is rechecked on
        // each resume, until getDynamicLinkData clears a dynamic link it has sent.
        if (dataString.contains("launch/")) {
            Log.d(TAG, "processExtraData dataString = " + dataString);
            CocosJni.nativeCallBackResumeParam(dataString);
            intent.setData(null);
        }
    }

    //*****************************************************
    private void initLocation()
    {
    }


    public static void startLocation()
    {
    }

    public static void stopLocation()
    {
    }
    //*****************************************************

    /**
     * 该应用第一次启动
     *
     * @return true--是
     */
    public static boolean isFirstStart() {
        // Reads and clears the flag in one step, so only the first call on fresh app data returns
        // true and every later call, even in the same run, returns false; commit stores the flag
        // synchronously before returning.
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE);
        boolean firstStart = sp.getBoolean("FIRST_START", true);
        if (firstStart) {
            //更新原有配置
            sp.edit().putBoolean("FIRST_START", false).commit();
            return true;
        }
        return false;
    }

    /**
     * Kept in a field so the listener can read the details from it and end the connection.
     */
    private InstallReferrerClient referrerClient = null;
    private void getInstallReferrer()
    {
        if (!isFirstStart()) return;
        Log.d(TAG, "getInstallReferrer");
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        // The callback arrives asynchronously, and the connection is ended after every response
        // code, including codes not listed in the switch.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established

                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String strReferrer = response.getInstallReferrer();
                            Log.d(TAG, "getInstallReferrer response = " + strReferrer);
                            // Only referrers containing "userId" are sent to native code; any
                            // exception during the lookup is printed and dropped.
                            if (strReferrer.contains("userId")) {
                                //调用原生层的回调方法
                                CocosJni.nativeCallBackResumeParam(strReferrer);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        break;
                }
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Runs on every resume; both listeners are bound to this activity, so they are dropped once it
     * stops.
     */
    private void getDynamicLinkData()
    {
        try {
            final Intent intent = getIntent();
            FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                    // Get deep link from result (may be null if no link is found)
                    Uri deepLink = null;
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                        String value = deepLink.toString();
                        // An empty link string is not sent, but the intent data is still cleared.
                        if (value.length() > 0) {
                            Log.d(TAG, "getDynamicLinkData = " + value);
                            CocosJni.nativeCallBackResumeParam(value);
                        }
                        // Cleared so later resumes of the same intent do not send it again.
                        intent.setData(null);
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.w(TAG, "getDynamicLinkData:onFailure", e);
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    private void StartOrientationListen()
    {
        // Only created here; onWindowFocusChanged enables and disables it.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {

                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies close to flat.
                if (rotation == -1)
                {
                    return;
                }

                if (AndroidApi.bInPortrait) //竖屏不处理
                {
                    return ;
                }

                int myRequestedOrientation = getRequestedOrientation();
                // Only the bands from 71 to 109 and from 251 to 289 degrees act, and readings in
                // between keep the current landscape, so small tilts do not flip the screen.
                // Example: 90 selects reverse landscape with type 1, and 270 selects normal
                // landscape with type 0.
                if (rotation > 70 && rotation < 110)
                {
                    // Set only when it differs, so repeated readings in the same band change
                    // nothing.
                    if(myRequestedOrientation!=ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        AndroidApi.iOrientationType = 1;
                        Log.d(TAG, "set SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
                    }
                }
                else if (rotation > 250 && rotation < 290)
                {
                    if(myRequestedOrientation!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        AndroidApi.iOrientationType = 0;
                        Log.d(TAG, "set SCREEN_ORIENTATION_LANDSCAPE");
                    }
                }
            }
        };

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        if (mOrientationListener != null)
        {
            // Sensing runs only while the window has focus and the device can detect orientation;
            // losing focus turns it off.
            if (hasFocus && mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
                Log.d(TAG, "enable mOrientationListener");
            } else {
                mOrientationListener.disable();
                Log.d(TAG, "disable mOrientationListener");
            }
        }
    }
}
