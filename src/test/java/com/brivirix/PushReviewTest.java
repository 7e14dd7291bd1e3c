/*
 * Robolectric tests for the push token and review request answers, checked through the calls
 * ShadowCocosJni records. Each test sets up MainActivity first and then clears the recorded calls,
 * so only answers to its own requests are compared.
 */
package com.brivirix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brivirix.push.FireBase_PushService;
import com.brivirix.push.PushHelper;
import com.brivirix.reviews.ReviewsHelper;
import com.calrevia.MainActivity;
import com.calrevia.ShadowCocosJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushReviewTest {
    Activity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowCocosJni.calls.clear();
    }

    @Test
    public void pushTokenFetchedCachedAndRefreshed() {
        // The request with first argument 2 gets no answer; only the type-1 request with id 77 is
        // expected to reach native code once the main looper runs.
        PushHelper.GetNotificationToken(2, 76);
        PushHelper.GetNotificationToken(1, 77);
        shadowOf(Looper.getMainLooper()).idle();
        // The token is read back from the firebase_messaging preferences, so the callback must
        // carry the cached value.
        String token = act.getSharedPreferences("firebase_messaging", 0).getString("token", null);
        assertNotNull(token);
        assertEquals(Arrays.asList(Arrays.asList("CustomRequest", 77, 1, token)), ShadowCocosJni.calls);
        // No idling here: the cached token must be answered at once.
        PushHelper.GetNotificationToken(1, 78);
        assertEquals(Arrays.asList("CustomRequest", 78, 1, token), ShadowCocosJni.last());
        // onNewToken replaces the cached token, so the next request answers t2.
        Robolectric.buildService(FireBase_PushService.class).create().get().onNewToken("t2");
        PushHelper.GetNotificationToken(1, 79);
        assertEquals(Arrays.asList("CustomRequest", 79, 1, "t2"), ShadowCocosJni.last());
    }

    @Test
    public void reviewFlowAnswersPositiveId() {
        // An id of 0 gets no answer; only the positive id 55 is reported, with code 1 and empty
        // data.
        ReviewsHelper.StartReviews(1, 0);
        ReviewsHelper.StartReviews(1, 55);
        assertEquals(Arrays.asList(Arrays.asList("CustomRequest", 55, 1, "")), ShadowCocosJni.calls);
    }
}
