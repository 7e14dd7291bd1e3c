// Stand-in for the Facebook SDK's Messenger dialog (a sharing service that is not part of this
// project): starts a Messenger screen for result carrying the link as an extra.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    public static final String ACTION_MESSAGE = "com.facebook.MESSAGE";
    public static final int REQUEST_CODE = 0xFB03;

    private final Activity activity;
    private CallbackManager callbackManager;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        callbackManager = manager;
        manager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result(
                data == null ? null : data.getStringExtra(ShareDialog.EXTRA_POST_ID)));
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_MESSAGE).setPackage(activity.getPackageName());
        if (content.getContentUrl() != null) {
            intent.putExtra(ShareDialog.EXTRA_LINK_URL, content.getContentUrl().toString());
        }
        if (callbackManager != null) {
            callbackManager.started(REQUEST_CODE);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
