// Stand-in for the Facebook SDK's share dialog (a sharing service that is not part of this
// project): starts a share screen for result carrying the content as extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.List;

/**
 * Unlike the Facebook SDK's dialog, both show methods ignore the mode and start a screen of the
 * app's own package. Only the link, quote, photo count and first photo's caption travel as extras,
 * never the photos themselves, and the post id is read back from the result.
 */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 0xFB02;
    public static final String EXTRA_LINK_URL = "com.facebook.extra.LINK_URL";
    public static final String EXTRA_QUOTE = "com.facebook.extra.QUOTE";
    public static final String EXTRA_PHOTO_COUNT = "com.facebook.extra.PHOTO_COUNT";
    public static final String EXTRA_CAPTION = "com.facebook.extra.CAPTION";
    public static final String EXTRA_POST_ID = "com.facebook.extra.POST_ID";

    public enum Mode { AUTOMATIC }

    private final Activity activity;
    private final String action;
    private final int requestCode;
    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
        this(activity, ACTION_SHARE, REQUEST_CODE);
    }

    // Another dialog of the SDK, started the same way under its own action and request code.
    protected ShareDialog(Activity activity, String action, int requestCode) {
        this.activity = activity;
        this.action = action;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        callbackManager = manager;
        manager.registerCallback(requestCode, callback,
                data -> new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
    }

    public void show(ShareLinkContent content, Mode mode) {
        Intent intent = newIntent();
        if (content.getContentUrl() != null) {
            intent.putExtra(EXTRA_LINK_URL, content.getContentUrl().toString());
        }
        intent.putExtra(EXTRA_QUOTE, content.getQuote());
        start(intent);
    }

    public void show(SharePhotoContent content, Mode mode) {
        Intent intent = newIntent();
        List<SharePhoto> photos = content.getPhotos();
        intent.putExtra(EXTRA_PHOTO_COUNT, photos.size());
        if (!photos.isEmpty()) {
            intent.putExtra(EXTRA_CAPTION, photos.get(0).getCaption());
        }
        start(intent);
    }

    private Intent newIntent() {
        return new Intent(action).setPackage(activity.getPackageName());
    }

    private void start(Intent intent) {
        if (callbackManager != null) {
            callbackManager.started(requestCode);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
