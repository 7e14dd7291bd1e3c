/*
 * Tests for the web dialog (MyWebView) that WebViewHelper opens over a landscape MainActivity.
 * They cover opening from JSON parameters, waiting for the screen to turn when portrait is asked
 * for, page callbacks to the game, link routing, and closing by exit button, back key or page
 * call, after which landscape and the hidden navigation bar return. Each test starts in landscape,
 * and close() sends the quit message afterwards. Bad parameters and OpenBrowser are checked
 * separately.
 */
package com.calrevia.webview;

import static android.content.pm.ActivityInfo.*;
import static com.calrevia.ShadowCocosJni.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.calrevia.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    static final String URL = "file:///android_asset/help.html";
    ActivityController<MainActivity> ctl;
    MainActivity act;
    View decor;

    @Before
    public void start() {
        ShadowCocosJni.calls.clear();
        RuntimeEnvironment.setQualifiers("+land");
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        decor = act.getWindow().getDecorView();
    }

    @After
    public void close() {
        // The quit message dismisses any open dialog so that the next test starts with none; idle
        // lets it run.
        WebViewHelper.handlerMsg.sendEmptyMessage(WebViewHelper.WEB_VIEW_QUIT_MSG);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 40 times at 100 ms (about 4 s), draining the looper each time, and fails if the
     * condition still does not hold.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    void turn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // configurationChange delivers the new qualifiers to the activity as a real rotation
        // would.
        ctl.configurationChange();
    }

    MyWebView open(int orientation, boolean exit) throws Exception {
        WebViewHelper.OpenWebView("{\"url\":\"" + URL + "\",\"orientation\":" + orientation + ",\"show_exit\":" + exit + "}");
        idle();
        // For portrait the helper first requests the orientation and shows the dialog only after
        // the configuration has actually turned.
        if (orientation == SCREEN_ORIENTATION_PORTRAIT) {
            assertEquals(SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
            assertNull(ShadowDialog.getLatestDialog());
            turn("+port");
            await(() -> ShadowDialog.getLatestDialog() != null);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clears the system UI flags so that closedAndRestored can see the hide-navigation flag
        // set again.
        decor.setSystemUiVisibility(0);
        return (MyWebView) ShadowDialog.getLatestDialog();
    }

    void closedAndRestored(MyWebView d) throws Exception {
        idle();
        assertFalse(d.isShowing());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        await(() -> (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void opensOnceTheScreenHasTurned() throws Exception {
        MyWebView d = open(SCREEN_ORIENTATION_PORTRAIT, true);
        assertEquals(URL, shadowOf(d.GetWebView()).getLastLoadedUrl());
        // With show_exit true, img1 is visible and has an image; with false it is GONE.
        ImageButton exit = d.findViewById(R.id.img1);
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertNotNull(exit.getDrawable());
        close();
        turn("+land");
        d = open(SCREEN_ORIENTATION_LANDSCAPE, false);
        assertEquals(View.GONE, d.findViewById(R.id.img1).getVisibility());
    }

    @Test
    public void pageCallsTheGameAndQuits() throws Exception {
        MyWebView d = open(SCREEN_ORIENTATION_PORTRAIT, true);
        // "copy_text_code 42" puts "code 42" on the clipboard, "score=5" reaches the game as
        // WebView code 0, and an empty string sends nothing; "false" keeps the dialog open.
        d.CallbackByJS("copy_text_code 42", "false");
        d.CallbackByJS("score=5", "false");
        d.CallbackByJS("", "false");
        idle();
        ClipboardManager cm = act.getSystemService(ClipboardManager.class);
        assertEquals("code 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(asList(asList("WebView", 0, "score=5")), calls);
        WebView w = d.GetWebView();
        // A foreign URL is not loaded in the web view but started as an outside activity, while
        // another asset page loads in place.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://other.example/x");
        assertEquals(URL, shadowOf(w).getLastLoadedUrl());
        assertEquals("https://other.example/x", shadowOf(act).getNextStartedActivity().getDataString());
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "file:///android_asset/more.html");
        assertEquals("file:///android_asset/more.html", shadowOf(w).getLastLoadedUrl());
        // "true" closes the dialog; a repeated close must not fail.
        d.CallbackByJS(null, "true");
        d.CallbackByJS(null, "true");
        closedAndRestored(d);
    }

    @Test
    public void exitButtonAndBackKeyClose() throws Exception {
        MyWebView d = open(SCREEN_ORIENTATION_PORTRAIT, true);
        d.findViewById(R.id.img1).performClick();
        closedAndRestored(d);
        turn("+land");
        d = open(SCREEN_ORIENTATION_LANDSCAPE, true);
        // With history, back stays in the dialog; without history, back closes it.
        shadowOf(d.GetWebView()).setCanGoBack(true);
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(d.isShowing());
        shadowOf(d.GetWebView()).setCanGoBack(false);
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void badParamsOpenNothing() {
        // Both malformed JSON and JSON without show_exit are rejected with -100 "param error" and
        // open no dialog.
        WebViewHelper.OpenWebView("{\"url\":");
        WebViewHelper.OpenWebView("{\"url\":\"" + URL + "\",\"orientation\":1}");
        idle();
        assertEquals(Collections.nCopies(2, asList("WebView", -100, "param error")), calls);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void opensTheBrowser() {
        WebViewHelper.OpenBrowser("https://g.example/news");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://g.example/news", i.getDataString());
        // By default the intent names com.android.browser; once activity checks are on and another
        // app handles https views, the intent goes out without a component.
        assertEquals("com.android.browser", i.getComponent().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName other = new ComponentName("org.b", "org.b.B");
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("https");
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(other, f);
        WebViewHelper.OpenBrowser("https://g.example/help");
        i = shadowOf(act).getNextStartedActivity();
        assertEquals("https://g.example/help", i.getDataString());
        assertNull(i.getComponent());
    }
}
