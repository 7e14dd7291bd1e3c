// Stand-in for the Facebook SDK's Messenger dialog (a sharing service that is not part of this
// project): starts a Messenger screen for result carrying the link, as the share dialog does.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog extends ShareDialog {
    public static final String ACTION_MESSAGE = "com.facebook.MESSAGE";
    public static final int REQUEST_CODE = 0xFB03;

    public MessageDialog(Activity activity) {
        super(activity, ACTION_MESSAGE, REQUEST_CODE);
    }

    public void show(ShareLinkContent content) {
        show(content, Mode.AUTOMATIC);
    }
}
