/*
 * Tests for data that MainActivity passes to the game through ShadowCocosJni.calls: the install
 * referrer read from a bound Play service on first start, view-intent links on launch and resume,
 * results from other screens and image pickers, and accelerometer-driven landscape flipping. The
 * static helpers build view intents and drive the lifecycle, draining the main looper so posted
 * work has run before each assert.
 */
package com.calrevia;

import static android.app.Activity.*;
import static android.content.pm.ActivityInfo.*;
import static com.calrevia.ShadowCocosJni.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.hardware.*;
import android.net.Uri;
import android.os.*;

import com.calrevia.util.ImageUtil;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchDataTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * referrer is what the fake referrer service answers; asked counts how many times it was
     * queried.
     */
    String referrer;
    int asked;

    @Before
    public void reset() {
        // calls is static and outlives each test, so it is emptied to hold only this test's
        // callbacks.
        ShadowCocosJni.calls.clear();
    }

    static Intent view(String data) {
        // A null data string gives a view intent with no URI, which is a plain launch.
        return new Intent(Intent.ACTION_VIEW, data == null ? null : Uri.parse(data));
    }

    static ActivityController<MainActivity> start(String data) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, view(data)).setup();
        // Runs the tasks posted to the main looper during setup, where the callbacks are sent.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static void resume(ActivityController<MainActivity> c, String data) {
        // With null the activity keeps its current intent; only a non-null link goes through
        // onNewIntent before the pause and resume.
        if (data != null) c.newIntent(view(data));
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String read(Object path) throws IOException {
        return Files.readString(Path.of((String) path));
    }

    static Object img(int code, Object path) {
        return asList("ImageResult", code, path);
    }

    @Test
    public void installReferrerOnFirstStartOnly() {
        ComponentName play = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers the referrer service and its bind action so that the bind intent resolves to
        // the stub below.
        pm.addServiceIfNotPresent(play);
        pm.addIntentFilterForService(play, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        pm.getInternalMutablePackageInfo(play.getPackageName()).versionCode = 80837300;
        // Each call to c counts in asked and answers with the current referrer under
        // install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(play, new IGetInstallReferrerService.Stub() {
            public Bundle c(Bundle in) {
                asked++;
                Bundle out = new Bundle();
                out.putString("install_referrer", referrer);
                return out;
            }
        });
        referrer = "utm_source=x&userId=42";
        start(null);
        // On first start the whole referrer string reaches the game as one ResumeParam.
        assertEquals(asList(asList("ResumeParam", referrer)), calls);
        start(null);
        // The second start does not query the service again.
        assertEquals(1, asked);
        // Clearing NB_FIRST_START makes the next start count as first again, so the service is
        // asked a second time.
        app.getSharedPreferences("NB_FIRST_START", 0).edit().clear().commit();
        referrer = "utm_source=x";
        start(null);
        assertEquals(2, asked);
        // With this shorter referrer the third start adds no call, so only the first ResumeParam
        // remains.
        assertEquals(1, calls.size());
    }

    @Test
    public void launchLinkIsSentOncePerIntent() {
        ActivityController<MainActivity> c = start("https://g.example/launch/42");
        resume(c, null);
        resume(c, "https://g.example/home");
        resume(c, "https://g.example/launch/7");
        resume(c, null);
        // A resume with no new intent sends nothing more, and neither does the home link; only the
        // second launch link is sent, once.
        assertEquals(asList(asList("ResumeParam", "https://g.example/launch/42"),
                asList("ResumeParam", "https://g.example/launch/7")), calls);
    }

    @Test
    public void dynamicLinkSendsItsDeepLink() {
        // Uri.encode percent-encodes the inner link; the decoded value of the link parameter is
        // what the game receives.
        start("https://l.example/?link=" + Uri.encode("https://g.example/room/7"));
        assertEquals(asList(asList("ResumeParam", "https://g.example/room/7")), calls);
    }

    @Test
    public void resultsOfOtherScreens() throws Exception {
        MainActivity a = start(null).get();
        a.onActivityResult(2001, RESULT_OK, new Intent().putExtra("UNITY_DATA", "x"));
        a.onActivityResult(2999, RESULT_OK, new Intent());
        a.onActivityResult(2000, RESULT_CANCELED, null);
        // Codes 2001 and 2999 send "code|UNITY_DATA", e.g. "2001|x", or "2999|" when the extra is
        // absent; cancelled 2000 sends nothing.
        assertEquals(asList(asList("ResumeParam", "2001|x"), asList("ResumeParam", "2999|")), calls);
        calls.clear();
        Uri picked = Uri.parse("content://media/external/images/12");
        // Gives the picked URI readable content; the path sent as argument 2 of the call names a
        // file holding these copied bytes.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("album".getBytes()));
        a.onActivityResult(1000, RESULT_OK, new Intent().setData(picked));
        assertEquals("album", read(calls.get(0).get(2)));
        File crop = new File(a.getCacheDir(), "crop.jpg");
        Files.writeString(crop.toPath(), "crop");
        a.onActivityResult(69, RESULT_OK, new Intent().putExtra(ImageUtil.CROP_OUTPUT_URI, Uri.fromFile(crop)));
        assertEquals("crop", read(calls.get(1).get(2)));
        // Before PHOTO_FILE exists, 1002 reports -2 "photo not exist"; after it is written, 1002
        // reports 1 with that file's path.
        a.onActivityResult(1002, RESULT_OK, null);
        File photo = new File(a.getCacheDir(), ImageUtil.PHOTO_FILE);
        Files.writeString(photo.toPath(), "photo");
        a.onActivityResult(1002, RESULT_OK, null);
        a.onActivityResult(1002, RESULT_CANCELED, null);
        a.onActivityResult(1000, RESULT_CANCELED, null);
        a.onActivityResult(96, RESULT_OK, new Intent());
        // Both cancels give -1 "cancel", and request 96 gives -2 "crop failed".
        assertEquals(asList(img(1, calls.get(0).get(2)), img(1, calls.get(1).get(2)), img(-2, "photo not exist"),
                img(1, photo.getPath()), img(-1, "cancel"), img(-1, "cancel"), img(-2, "crop failed")), calls);
        // Request 1003 sends nothing to the game and only logs under FeatureDelivery.
        a.onActivityResult(1003, RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("FeatureDelivery").get(0).msg.endsWith("user confirmed"));
    }

    @Test
    public void sensorTurnsTheLandscapeScreen() {
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        // The accelerometer must be added before setup so the activity can find it.
        ShadowSensorManager sm = shadowOf(c.get().getSystemService(SensorManager.class));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sm.addSensor(acc);
        MainActivity a = c.setup().get();
        // gravity giving angles 90, 0, 180, flat (-1), 270
        float[][] tilts = {{-9.8f, 0, 0}, {0, 9.8f, 0}, {0, -9.8f, 0}, {0, 0, 9.8f}, {9.8f, 0, 0}};
        // A -1 entry means the requested orientation stays as it was.
        int[] wanted = {SCREEN_ORIENTATION_REVERSE_LANDSCAPE, -1, -1, -1, SCREEN_ORIENTATION_LANDSCAPE};
        // No listener exists until the window gains focus.
        assertTrue(sm.getListeners().isEmpty());
        a.onWindowFocusChanged(true);
        int now = 0;
        for (int i = 0; i < tilts.length; i++) {
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, tilts[i]).build());
            // Trace: the 90 tilt gives reverse landscape, the 0, 180 and flat tilts keep it, and
            // the 270 tilt gives landscape; iOrientationType is 0 only for landscape.
            now = wanted[i] == -1 ? now : wanted[i];
            assertEquals(now, a.getRequestedOrientation());
            assertEquals(now == SCREEN_ORIENTATION_LANDSCAPE ? 0 : 1, AndroidApi.iOrientationType);
        }
        // With bInPortrait set, the 90 tilt no longer turns the screen, so it stays landscape.
        AndroidApi.bInPortrait = true;
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, tilts[0]).build());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }
}
