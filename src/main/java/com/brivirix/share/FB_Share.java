/*
 * Shares a link, a photo file, or a link by message through the Facebook SDK dialogs, and reports
 * outcomes to native code through nativeCallBackShareResult. init must run before share, because
 * it creates both dialogs and registers one callback on each against the CallbackManager held in
 * FB_AuthHelper. That manager may already exist from login. Activity results must reach
 * onActivityResult for those callbacks to fire. Codes are 1 for success, -1 for cancel, -2 for an
 * SDK error, and -3 to -5 for local failures.
 */
package com.brivirix.share;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.calrevia.CocosJni;
import com.brivirix.auth.FB_AuthHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FB_Share implements ShareInterface {
    final String TAG = "FB_Share";

    ShareDialog shareDialog;
    MessageDialog messageDialog;

    @Override
    public void init() {
        Log.d(TAG,"init");
        // The shared manager is created only when the auth code has not made one already. This
        // keeps share callbacks on the same instance that onActivityResult feeds.
        if (FB_AuthHelper.fbCallback == null)
        {
            FB_AuthHelper.fbCallback = CallbackManager.Factory.create();
        }

        shareDialog = new ShareDialog(Cocos2dxActivity.getActivity());
        messageDialog = new MessageDialog(Cocos2dxActivity.getActivity());

        // One callback serves both dialogs, so native code receives the same codes whichever
        // dialog produced the result.
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG,"share success");
                CocosJni.nativeCallBackShareResult(1,result.toString());
            }

            @Override
            public void onCancel() {
                Log.d(TAG,"share cancel");
                CocosJni.nativeCallBackShareResult(-1,"user cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG,"share error : " + error.toString());
                CocosJni.nativeCallBackShareResult(-2,error.toString());
            }

        };
        shareDialog.registerCallback(FB_AuthHelper.fbCallback, callback);
        messageDialog.registerCallback(FB_AuthHelper.fbCallback, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager stays null until init or the auth code creates it; any result that arrives
        // earlier is dropped.
        if (FB_AuthHelper.fbCallback != null)
        {
            FB_AuthHelper.fbCallback.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void share(JSONObject param) {
        // A missing share_type, share_url or img_path, or any other exception in the branches,
        // ends in -5. Unknown share_type values get -4 instead.
        try {
            int share_type = param.getInt("share_type");
            //1 share url
            //2 share photo
            //3 share to message
            if (share_type == 1) {
                String share_url = param.getString("share_url");
                String share_title = param.optString("share_title","");
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentUrl(Uri.parse(share_url));

                // optString returns "" for an absent key, so no quote is added when the title is
                // missing.
                if (share_title.length() > 0)
                    builder.setQuote(share_title);
                ShareLinkContent shareLinkContent = builder.build();

                shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);

            } else if (share_type == 2) {
                String img_path = param.getString("img_path");
                File file = new File(img_path);
                // A missing file is reported as -3 before any bitmap decoding is attempted.
                if (!file.exists()) {
                    CocosJni.nativeCallBackShareResult(-3, "photo not exist");
                    return;
                }

                String share_title = param.optString("share_title", "");

                SharePhoto.Builder builder = new SharePhoto.Builder();
                // This decodes the full-size image into memory without any downsampling.
                builder.setBitmap(BitmapFactory.decodeFile(img_path));
                if (share_title.length() > 0) {
                    builder.setCaption(share_title);
                }
                SharePhoto photo = builder.build();

                SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
                SharePhotoContent content = contentBuilder.addPhoto(photo).build();
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

            } else if (share_type == 3) {
                shareToMessage(param);
            } else {
                CocosJni.nativeCallBackShareResult(-4, "unsupported share type:" + share_type);
            }
        }
        catch (Exception e) {
            Log.d(TAG,e.toString());
            CocosJni.nativeCallBackShareResult(-5,"param error");
        }
    }

    /**
     * This throws JSONException when share_url is missing; share catches it and reports -5. Only
     * the URL is sent, and any title is ignored.
     */
    public void shareToMessage(JSONObject param) throws JSONException {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(param.getString("share_url")));
        messageDialog.show(builder.build());
    }

}
