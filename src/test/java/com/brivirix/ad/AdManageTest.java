/*
 * Checks that reward video requests fail back to native code when no ad SDK is present, both
 * before and after MainActivity is set up. ShadowAd, listed in the Config shadows, replaces the
 * static nativeAwardVideoCallBack, so each callback is recorded in calls instead of reaching
 * native code.
 */
package com.brivirix.ad;

import static org.junit.Assert.*;

import com.calrevia.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdManageTest.ShadowAd.class)
public class AdManageTest {
    /**
     * Static, so it outlives a test; with a single test here it starts empty.
     */
    static final List<List<Object>> calls = new ArrayList<>();

    @Implements(AdManage.class)
    public static class ShadowAd {
        @Implementation
        public static void nativeAwardVideoCallBack(int id, int code, String msg, int type) {
            calls.add(Arrays.asList(id, code, msg, type));
        }
    }

    @Test
    public void rewardVideoFailsWithoutAdSdk() {
        // The expected failure: request id 9, code -103, the fixed message and type 1.
        List<Object> fail = Arrays.asList(9, -103, "无法播放视频。", 1);
        AdManage.AddRewardVideoAD("ad1", 0, 9);
        assertEquals(Arrays.asList(fail), calls);
        // Setting up the activity must not change the outcome, so the same failure is recorded a
        // second time.
        Robolectric.buildActivity(MainActivity.class).setup();
        AdManage.AddRewardVideoAD("ad1", 0, 9);
        assertEquals(Arrays.asList(fail, fail), calls);
        assertFalse(AdManage.IsRewardVideoReady());
        assertFalse(AdManage.isEnabled());
    }
}
