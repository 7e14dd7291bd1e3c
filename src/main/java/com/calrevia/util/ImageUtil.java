package com.calrevia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.calrevia.CocosJni;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The result half of picking a picture: the album, the camera and the crop screen answer through
 * MainActivity.onActivityResult, and the game gets a readable file path through
 * CocosJni.nativeCallBackImageResult. Codes: 1 with the path, -1 cancelled, -2 failed.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    /** The camera writes its photo to this file in the app's cache. */
    public static final String PHOTO_FILE = "take_photo.jpg";
    /** The crop screen's result carries the cropped image's Uri under this extra. */
    public static final String CROP_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final int CROP_REQUEST = 69;

    public static void SelectAlbumResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            CocosJni.nativeCallBackImageResult(-1, "cancel");
            return;
        }
        SendCopy(data.getData());
    }

    public static void SnapshotResult(int resultCode) {
        File photo = new File(Cocos2dxActivity.getContext().getCacheDir(), PHOTO_FILE);
        if (resultCode != Activity.RESULT_OK) {
            CocosJni.nativeCallBackImageResult(-1, "cancel");
        } else if (!photo.exists()) {
            CocosJni.nativeCallBackImageResult(-2, "photo not exist");
        } else {
            CocosJni.nativeCallBackImageResult(1, photo.getPath());
        }
    }

    public static void ZoomPhotoResult(int requestCode, Intent data) {
        Uri output = data == null ? null : (Uri) data.getParcelableExtra(CROP_OUTPUT_URI);
        if (requestCode != CROP_REQUEST || output == null) {
            CocosJni.nativeCallBackImageResult(-2, "crop failed");
            return;
        }
        SendCopy(output);
    }

    /** Copies the image behind the Uri into the cache, so native code can read it as a file. */
    private static void SendCopy(Uri uri) {
        Context context = Cocos2dxActivity.getContext();
        File out = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "copy " + uri + " failed: " + e);
            CocosJni.nativeCallBackImageResult(-2, "read image failed");
            return;
        }
        CocosJni.nativeCallBackImageResult(1, out.getPath());
    }
}
