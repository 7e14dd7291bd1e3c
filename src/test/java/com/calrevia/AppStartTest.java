/*
 * Robolectric tests that launch MainActivity and check the shared state its start leaves behind:
 * the running activity known to MyApplication, the web view message handler, the login and ad
 * implementations held in static fields, and the sdk init log. The second test builds another
 * MainActivity that is not the task root. It checks that this instance leaves that shared state as
 * the first one set it and creates no orientation listener of its own.
 */
package com.calrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brivirix.ad.AdManage;
import com.brivirix.auth.AuthManage;
import com.calrevia.webview.WebViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Reads a static field by reflection; get(null) works only for static fields, and an instance
     * field name would throw NullPointerException.
     */
    static Object field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void startsTheGameAsTaskRoot() throws Exception {
        // Echoes log output to stdout; ShadowLog keeps the records checked below either way.
        ShadowLog.stream = System.out;
        // setup() drives create, start, postCreate, resume and visible, so every start-up step has
        // run before the asserts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(activity, MyApplication.GetNowRunningActivity());
        assertNotNull(WebViewHelper.handlerMsg);
        // The implementations sit in private static fields, so they are compared by class name
        // through the reflection helper.
        assertEquals("com.brivirix.auth.FB_AuthHelper", field(AuthManage.class, "fbImpl").getClass().getName());
        assertEquals("com.brivirix.auth.GG_Auth", field(AuthManage.class, "ggImpl").getClass().getName());
        assertEquals(AdManage.class, field(AdManage.class, "mImpl").getClass());
        assertEquals(0, AdManage.GetSdkType());
        assertFalse(AdManage.IsRewardVideoReady());
        assertTrue(ShadowLog.getLogsForTag("OpensdkGameWrapper").stream().anyMatch(l -> l.msg.startsWith("initOpensdk")));
        // Once the activity has started, the first-start flag must read false.
        assertFalse(MainActivity.isFirstStart());
    }

    @Test
    public void secondInstanceInAnotherTaskLeavesTheRootAlone() throws Exception {
        MainActivity root = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object handler = WebViewHelper.handlerMsg;
        Object wrapper = field(MainActivity.class, "gameWrapper");

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        // The flag must be set before create(), so that onCreate already sees this activity as not
        // the task root.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();

        // assertSame proves the second create kept these same objects rather than replacing them.
        assertSame(handler, WebViewHelper.handlerMsg);
        assertSame(wrapper, field(MainActivity.class, "gameWrapper"));
        assertSame(root, field(AndroidApi.class, "activity"));
        assertNull(second.get().mOrientationListener);
        assertNotNull(root.mOrientationListener);
    }
}
