/*
 * Builds Firebase Dynamic Links for sharing. CreateShortLinkAndShare shortens the caller's
 * share_url asynchronously and reports the short link to native code. It then puts either the
 * short link or, if shortening fails, the original URL into the share text and passes it to
 * ShareManage.SendSystemShareText. CreateDynamicLink builds a long link locally on a fixed domain
 * prefix, with Android parameters naming this app's package.
 */
package com.brivirix.share;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.calrevia.CocosJni;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class FireBaseHelper {
    /**
     * The long link is assembled locally with no network call. Minimum version 1 lets any
     * installed version of the app open it.
     */
    static Uri CreateDynamicLink()
    {
        String pkgName = Cocos2dxActivity.getContext().getPackageName();
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://game.example/"))
                .setDomainUriPrefix("https://links.game.example")

                // Open links with this app on Android
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(pkgName)
                                .setMinimumVersion(1)
                                .build())

                .buildDynamicLink().getUri();
    }

    static void CreateShortLinkAndShare(JSONObject param)
    {
        // share_type defaults to 0, which leaves the system chooser unrestricted; title defaults
        // to "Share To".
        int share_type = param.optInt("share_type",0);
        String title = param.optString("title","Share To");

        String content = param.optString("content","");
        String share_url = param.optString("share_url","");
        // Only content is required here, and an empty share_url is still handed to the shortener.
        if (content.length() == 0)
        {
            CocosJni.nativeCallBackShareResult(-105,"param content error");
            return;
        }
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(share_url))
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(Cocos2dxActivity.getActivity(), new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            Log.d("FireBaseHelper","createDynamicLink success "+shortLink);
                            // Success is reported with the short link as its message, before the
                            // share sheet opens.
                            CocosJni.nativeCallBackShareResult(1,shortLink.toString());
                            if (content.contains("{URL}"))
                            {
                                String text2 = content.replace("{URL}", shortLink.toString());
                                ShareManage.SendSystemShareText(share_type,text2,title);
                            }
                            else
                            {
                                String text2 = content + shortLink.toString();
                                ShareManage.SendSystemShareText(share_type,text2,title);
                            }
                        }
                        else
                        {
                            // If shortening fails, the same placeholder rules are applied to the
                            // unshortened share_url instead.
                            Log.d("FireBaseHelper","failed "+task.getException());
                            if (content.contains("{URL}"))
                            {
                                String text2 = content.replace("{URL}", share_url);
                                ShareManage.SendSystemShareText(share_type,text2,title);
                            }
                            else
                            {
                                String text2 = content + share_url;
                                ShareManage.SendSystemShareText(share_type,text2,title);
                            }
                        }
                    }
                });
    }
}
