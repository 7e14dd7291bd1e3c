/*
 * Tests ShareManage.ShareRequest: types 1 and 2 send text or images through a system chooser, and
 * type 3 opens a Facebook share or message dialog for result. The helpers idle the main looper and
 * then read the started activity, unwrapping the chooser to its inner share intent, while answers
 * come from ShadowCocosJni. setUp clears the static fbImpl by reflection so each test builds that
 * backend on its own activity.
 */
package com.brivirix.share;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calrevia.MainActivity;
import com.calrevia.ShadowCocosJni;
import com.facebook.CallbackManager;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Content Uri prefix of the app's FileProvider authority; the cache and files roots follow it.
     */
    static final String P = "content://com.calrevia.fileProvider/";
    MainActivity a;
    ShadowActivity s;
    /**
     * Chooser title caught by the last share call.
     */
    CharSequence title;

    @Before
    public void setUp() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        s = shadowOf(a);
        ShadowCocosJni.calls.clear();
        // The Facebook backend is made once per process, on the activity of that time.
        Field f = ShareManage.class.getDeclaredField("fbImpl");
        f.setAccessible(true);
        f.set(null, null);
    }

    // The share intent inside the started chooser.
    Intent share(int type, String json) {
        ShareManage.ShareRequest(type, json);
        shadowOf(Looper.getMainLooper()).idle();
        // Asserts a chooser was started; the share intent itself is its EXTRA_INTENT.
        Intent c = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        title = c.getCharSequenceExtra(Intent.EXTRA_TITLE);
        return c.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Sends a type-3 request and returns the dialog started for result, or null when none started.
     */
    ShadowActivity.IntentForResult dialog(String json) {
        ShareManage.ShareRequest(3, json);
        shadowOf(Looper.getMainLooper()).idle();
        return s.getNextStartedActivityForResult();
    }

    void last(Object... v) {
        assertEquals(asList(v), ShadowCocosJni.last());
    }

    @Test
    public void sharesText() {
        // share_type 0 leaves the intent without a package, so any app can take it.
        Intent i = share(1, "{\"content\":\"Play with me\",\"title\":\"Share To\",\"share_type\":0}");
        assertEquals("Share To", title);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        assertEquals("Play with me", i.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(i.getPackage());
        // share_type 1 to 3 each pin the intent to one fixed package, in this order.
        String[] pkg = {"com.facebook.katana", "com.facebook.orca", "com.whatsapp"};
        for (int t = 1; t <= 3; t++)
            assertEquals(pkg[t - 1], share(1, "{\"content\":\"x\",\"share_type\":" + t + "}").getPackage());
    }

    @Test
    public void sharesShortLink() {
        // Asks for a short link to share_url; the content's {URL} mark is replaced by the link.
        String q = "{\"short_url\":true,\"title\":\"Go\",\"share_url\":\"https://game.example/r?u=1\",\"content\":";
        Intent i = share(1, q + "\"Join {URL} now\"}");
        // The short link is also reported to native code with code 1.
        String link = (String) ShadowCocosJni.last().get(2);
        last("ShareResult", 1, link);
        // The short link keeps the host of share_url.
        assertTrue(link.startsWith("https://game.example/"));
        assertEquals("Go", title);
        assertEquals("Join " + link + " now", i.getStringExtra(Intent.EXTRA_TEXT));
        // Without a {URL} mark the link is appended to the content.
        assertEquals("Join " + link, share(1, q + "\"Join \"}").getStringExtra(Intent.EXTRA_TEXT));
        ShadowCocosJni.calls.clear();
        // An empty share_url makes no link: the mark is replaced with nothing and no callback is
        // made.
        i = share(1, "{\"short_url\":true,\"share_url\":\"\",\"content\":\"Join {URL}\"}");
        assertEquals("Join ", i.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(ShadowCocosJni.calls.isEmpty());
    }

    @Test
    public void sharesImages() throws Exception {
        // One file in the cache folder and one in the files folder, to check both FileProvider
        // roots.
        File c = new File(a.getCacheDir(), "a.png"), f = new File(a.getFilesDir(), "b.png");
        assertTrue(c.createNewFile() && f.createNewFile());
        Intent i = share(2, "{\"img_lis\":[\"" + c + "\",\"" + f + "\"]}");
        // Two images use ACTION_SEND_MULTIPLE with a list of content Uris, in the given order.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
        assertEquals("image/*", i.getType());
        assertEquals(asList(Uri.parse(P + "cache/a.png"), Uri.parse(P + "files/b.png")),
                i.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        i = share(2, "{\"img_lis\":[\"" + c + "\"]}");
        // One image uses ACTION_SEND with a single Uri.
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals(Uri.parse(P + "cache/a.png"), i.getParcelableExtra(Intent.EXTRA_STREAM));
        // FileProvider keeps the first test's roots, so only this test reaches it.
        ShareManage.ShareRequest(2, "{\"img_lis\":[\"" + File.createTempFile("out", ".png") + "\"]}");
        // A temp file outside both roots is refused with -107.
        last("ShareResult", -107, "param content error");
    }

    @Test
    public void sharesThroughFacebookDialog() throws Exception {
        // share_type 1 shares a link through the share dialog.
        String link = "{\"share_type\":1,\"share_url\":\"https://game.example/\"}";
        ShadowActivity.IntentForResult r = dialog(link);
        assertEquals(ShareDialog.REQUEST_CODE, r.requestCode);
        assertEquals("https://game.example/", r.intent.getStringExtra(ShareDialog.EXTRA_LINK_URL));
        // A result with a post id answers code 1 with the result's text form.
        s.callOnActivityResult(r.requestCode, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        last("ShareResult", 1, "Sharer.Result{postId=p1}");
        File p = new File(a.getCacheDir(), "p.png");
        assertTrue(p.createNewFile());
        // share_type 2 shares the one photo at img_path.
        r = dialog("{\"share_type\":2,\"img_path\":\"" + p + "\"}");
        assertEquals(1, r.intent.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));
        // A cancel answers -1; below, a result carrying an error answers -2 with the exception
        // text.
        s.callOnActivityResult(r.requestCode, Activity.RESULT_CANCELED, null);
        last("ShareResult", -1, "user cancel");
        r = dialog(link);
        s.callOnActivityResult(r.requestCode, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "boom"));
        last("ShareResult", -2, "com.facebook.FacebookException: boom");
        ShadowCocosJni.calls.clear();
        // These three start no dialog: a missing photo -3, an unknown type -4, and a link share
        // without share_url -5.
        assertNull(dialog("{\"share_type\":2,\"img_path\":\"/no/p.png\"}"));
        assertNull(dialog("{\"share_type\":9}"));
        assertNull(dialog("{\"share_type\":1}"));
        assertEquals(asList(asList("ShareResult", -3, "photo not exist"),
                asList("ShareResult", -4, "unsupported share type:9"),
                asList("ShareResult", -5, "param error")), ShadowCocosJni.calls);
    }

    @Test
    public void sharesToMessenger() {
        // share_type 3 opens the message dialog with its own request code and action.
        ShadowActivity.IntentForResult r = dialog("{\"share_type\":3,\"share_url\":\"https://play.example/p/3\"}");
        assertEquals(MessageDialog.REQUEST_CODE, r.requestCode);
        assertEquals(MessageDialog.ACTION_MESSAGE, r.intent.getAction());
        assertEquals("https://play.example/p/3", r.intent.getStringExtra(ShareDialog.EXTRA_LINK_URL));
        s.callOnActivityResult(r.requestCode, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "m1"));
        last("ShareResult", 1, "Sharer.Result{postId=m1}");
        r = dialog("{\"share_type\":3,\"share_url\":\"https://play.example/p/3\"}");
        s.callOnActivityResult(r.requestCode, Activity.RESULT_CANCELED, null);
        last("ShareResult", -1, "user cancel");
        // Without share_url no dialog starts and -5 is answered.
        assertNull(dialog("{\"share_type\":3}"));
        last("ShareResult", -5, "param error");
    }

    @Test
    public void reportsErrors() {
        // None of these opens a chooser; each answers one error, in order.
        ShareManage.ShareRequest(1, "{");
        ShareManage.ShareRequest(4, "{}");
        ShareManage.ShareRequest(1, "{\"title\":\"t\"}");
        ShareManage.ShareRequest(1, "{\"short_url\":true,\"share_url\":\"https://game.example/\"}");
        ShareManage.ShareRequest(2, "{\"img_lis\":[\"/no/a.png\"]}");
        ShareManage.ShareRequest(2, "{\"img_lis\":[]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(s.getNextStartedActivity());
        // Bad JSON -102, type 4 -103, no content -105, a short link request without content -105,
        // a missing image -110, and an empty image list -106.
        assertEquals(asList(asList("ShareResult", -102, "param init error"),
                asList("ShareResult", -103, "param type error"),
                asList("ShareResult", -105, "param content error"),
                asList("ShareResult", -105, "param content error"),
                asList("ShareResult", -110, "file not exist error"),
                asList("ShareResult", -106, "photo num 0 error")), ShadowCocosJni.calls);
    }
}
