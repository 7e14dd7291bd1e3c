/*
 * Entry point for native share requests. ShareRequest parses the JSON parameter string and routes
 * it: type 1 to plain-text sharing (optionally through a shortened link), type 2 to image sharing,
 * and type 3 to the Facebook dialog class on the UI thread. Text and image shares go through the
 * system chooser and can be aimed at one fixed app package. Failures reach native code through
 * nativeCallBackShareResult with negative codes. The Facebook implementation is created lazily and
 * kept in a static field, to which onActivityResult forwards.
 */
package com.brivirix.share;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.calrevia.CocosJni;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareManage {
    private static final String TAG = "ShareManage";

    /**
     * This is loaded by class name on the first type 3 request and reused afterwards. If loading
     * fails it stays null, and each later request tries again.
     */
    private static ShareInterface fbImpl = null;

    private static void FB_Share(JSONObject param)
    {
        // A failed load is swallowed here and reported below as -100. init runs only once, right
        // after a successful load.
        if (fbImpl == null)
        {
            try {
                fbImpl =  (ShareInterface)Class.forName("com.brivirix.share.FB_Share").newInstance();
            } catch (Exception e) {

            }
            if (fbImpl != null)
            {
                fbImpl.init();
            }
        }
        if (fbImpl == null)
        {
            CocosJni.nativeCallBackShareResult(-100,"init fail");
        }
        else {
            fbImpl.share(param);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (fbImpl != null)
        {
            fbImpl.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void SendSystemShareText(int share_type,String txt,String title)
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shareIntent.putExtra(Intent.EXTRA_TEXT, txt);


        // share_type 1, 2 and 3 each pin the intent to one fixed app package; any other value
        // leaves every text handler available.
        if (share_type == 1) {
            shareIntent.setPackage("com.facebook.katana");
        } else if (share_type == 2) {
            shareIntent.setPackage("com.facebook.orca");
        } else if (share_type == 3) {
            shareIntent.setPackage("com.whatsapp");
        }

        Log.d(TAG,"SendSystemShareText shareType="+share_type+" txt="+txt);
        shareIntent = Intent.createChooser(shareIntent, title);
        // Any exception from starting the chooser is reported as -105, the same code used for a
        // missing content field.
        try {
            Cocos2dxActivity.getActivity().startActivity(shareIntent);
        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
            CocosJni.nativeCallBackShareResult(-105,"param content error");
        }
    }

    static void SystemShareText(JSONObject param)
    {
        // Unlike the short-link path, content is required here: getString throws when it is
        // absent, which gives -105.
        int share_type = param.optInt("share_type",0);
        String title = param.optString("title","Share To");
        try
        {
            String content = param.getString("content");

            SendSystemShareText(share_type,content,title);

        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
            CocosJni.nativeCallBackShareResult(-105,"param content error");
        }
    }

    static void SystemShareImg(JSONObject param)
    {
        int share_type = param.optInt("share_type",0);
        try
        {
            // Expects the file paths as an array under the key img_lis. A missing key or a
            // non-array value throws and ends in -107.
            JSONArray arr = param.getJSONArray("img_lis");

            ArrayList<Uri> imageUris = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++)
            {
                File imageFile = new File(arr.getString(i));
                // One missing file aborts the whole share with -110 before any intent is built.
                if (!imageFile.exists())
                {
                    CocosJni.nativeCallBackShareResult(-110,"file not exist error");
                    return;
                }

                // The authority must match a FileProvider declared in the manifest with a path
                // that covers the file. Otherwise getUriForFile throws and -107 is reported.
                Uri imageUri = FileProvider.getUriForFile(Cocos2dxActivity.getActivity(), Cocos2dxActivity.getActivity().getPackageName() + ".fileProvider", imageFile);
                Log.d(TAG,"uri="+imageUri);

                imageUris.add(imageUri);
            }

            Intent shareIntent = new Intent();
            // These flags let the receiving app open the content URIs that the provider produced.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // An empty array is the only way to reach size 0. One image uses ACTION_SEND with a
            // single stream; two or more use ACTION_SEND_MULTIPLE with a list.
            if (imageUris.size() == 0)
            {
                CocosJni.nativeCallBackShareResult(-106,"photo num 0 error");
                return;
            }
            else if (imageUris.size() == 1)
            {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            }
            else
            {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }

            shareIntent.setType("image/*");

            if (share_type == 1) {
                shareIntent.setPackage("com.facebook.katana");
            } else if (share_type == 2) {
                shareIntent.setPackage("com.facebook.orca");
            } else if (share_type == 3) {
                shareIntent.setPackage("com.whatsapp");
            }
            shareIntent = Intent.createChooser(shareIntent, param.optString("title","Share To"));

            Cocos2dxActivity.getActivity().startActivity(shareIntent);
        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
            CocosJni.nativeCallBackShareResult(-107,"param content error");
        }
    }

    public static void ShareRequest(int type,String param)
    {
        Log.d(TAG,"ShareRequest type="+type+" param="+param);
        JSONObject js;
        try {
            // Malformed JSON is reported as -102 before the type is examined.
            js = new JSONObject(param);
        }catch (JSONException e)
        {
            CocosJni.nativeCallBackShareResult(-102,"param init error");
            return;
        }

        //1 share text
        //2 share image
        //3 share by share dialog
        if (type == 1) {
            // When short_url is true, the text goes through link shortening, which finishes
            // asynchronously after this call returns.
            if (js.optBoolean("short_url",false))
            {
                FireBaseHelper.CreateShortLinkAndShare(js);
            }
            else
            {
                SystemShareText(js);
            }
            return;
        }
        else if (type == 2)
        {
            SystemShareImg(js);
        }
        else if (type == 3)
        {
            // Only the Facebook path is posted to the UI thread, where its dialogs are created and
            // shown. Types 1 and 2 run on whichever thread calls ShareRequest.
            Cocos2dxActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FB_Share(js);
                }
            });
        }
        else {
            CocosJni.nativeCallBackShareResult(-103,"param type error");
        }
    }
}
