/*
 * Tests VacManage purchase requests on Robolectric. vac sends a request and idles the main looper;
 * pay hands GP_VacHelper's billing listener a purchase result with a chosen response code; results
 * are read from ShadowCocosJni or from the logs. setUp clears the static orderInfoSavePath so each
 * test saves orders in its own activity's cache folder. Type 1 answers through VacResult
 * callbacks, type 2 through UnitySendMessage lines logged under UnityPlayer.
 */
package com.brivirix.vac;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calrevia.MainActivity;
import com.calrevia.ShadowCocosJni;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VacTest {
    static final String PJ = "{\"purchaseToken\":\"tok\",\"purchaseState\":1,\"acknowledged\":false,\"obfuscatedAccountId\":\"%s\"}";
    Activity act;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field f = GP_VacHelper.class.getDeclaredField("orderInfoSavePath");
        f.setAccessible(true);
        f.set(null, null); // each test has its own cache folder
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowCocosJni.calls.clear();
    }

    static void vac(int type, String user, String order) {
        VacManage.WWVac(type, "{\"user_id\":\"" + user + "\",\"order_id\":\"" + order + "\",\"product_id\":\"gold\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Response code 0 is BillingResponseCode.OK and 1 is USER_CANCELED; the purchase uses PJ with
     * the given order and signature sig.
     */
    static void pay(int code, String order) throws Exception {
        GP_VacHelper.billingHelper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(),
                Arrays.asList(new Purchase(String.format(PJ, order), "sig")));
    }

    /**
     * Messages logged under one tag, in order.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void enabledForCocosAndUnityOnly() {
        // Only types 1 and 2 are enabled.
        assertTrue(VacManage.WWEnabled(1));
        assertTrue(VacManage.WWEnabled(2));
        assertFalse(VacManage.WWEnabled(3));
    }

    @Test
    public void purchaseIsConsumedSavedAndSent() throws Exception {
        vac(1, "u1", "o1");
        // Starting a purchase answers nothing until the billing result arrives.
        assertTrue(ShadowCocosJni.calls.isEmpty());
        assertTrue(logs("BillingClient").contains("launchBillingFlow gold for o1; nothing is charged"));
        pay(1, "o1");
        // A cancelled purchase answers -5 with the order id as extra.
        assertEquals(Arrays.asList("VacResult", -5, "User canceled the purchase.", "o1"), ShadowCocosJni.last());

        vac(1, "u1", "o1");
        // The second request makes no call before payment, so the count stays at one.
        assertEquals(1, ShadowCocosJni.calls.size());
        pay(0, "o1");
        // A paid purchase is consumed and saved as the user id plus _purchase.cf in the cache
        // folder.
        assertTrue(logs("GP_BillingClient").contains("onConsumeResponse: 0  tok"));
        assertTrue(new File(act.getCacheDir(), "u1_purchase.cf").exists());
        List<Object> r = ShadowCocosJni.last();
        // Success is code 1 with an empty extra; the result JSON holds orderId, the purchase's
        // JSON and its signature.
        assertEquals(Arrays.asList("VacResult", 1, ""), Arrays.asList(r.get(0), r.get(1), r.get(3)));
        JSONObject j = new JSONObject((String) r.get(2));
        assertEquals("o1", j.getString("orderId"));
        assertEquals(String.format(PJ, "o1"), j.getString("originalJson"));
        assertEquals("sig", j.getString("signature"));
    }

    @Test
    public void savedOrderAnswersUntilFinished() throws Exception {
        vac(1, "u3", "o3");
        pay(0, "o3");
        File f = new File(act.getCacheDir(), "u3_purchase.cf");
        String saved = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        // While a saved order exists, a new request answers code 2 with the saved text, and
        // billingHelper is null afterwards.
        vac(1, "u3", "o4");
        assertEquals(Arrays.asList("VacResult", 2, saved, ""), ShadowCocosJni.last());
        assertNull(GP_VacHelper.billingHelper);
        // WWVacFinish deletes the saved file, after which a new request goes to billing again and
        // answers nothing at once.
        VacManage.WWVacFinish(1);
        assertFalse(f.exists());
        ShadowCocosJni.calls.clear();
        vac(1, "u3", "o5");
        assertTrue(ShadowCocosJni.calls.isEmpty());
        assertTrue(logs("BillingClient").contains("launchBillingFlow gold for o5; nothing is charged"));
    }

    @Test
    public void unityGetsResAndResult() throws Exception {
        vac(2, "u4", "o6");
        pay(1, "o6");
        // For type 2 both the cancel and a bad JSON error are logged as UnitySendMessage lines in
        // code|message form, with no VacResult call.
        VacManage.WWVac(2, "{bad");
        assertEquals(Arrays.asList("UnitySendMessage RefuelAdapter.CallBackRefuelResult: -5|User canceled the purchase.",
                "UnitySendMessage RefuelAdapter.CallBackRefuelResult: -101|param init error"), logs("UnityPlayer"));
        assertTrue(ShadowCocosJni.calls.isEmpty());
    }

    @Test
    public void eachStepIsTracked() throws Exception {
        vac(1, "u5", "o7");
        pay(0, "o7");
        // The order steps tracked through DataAnalysis, in order, each with the product and order
        // id.
        List<String> steps = Arrays.asList("startConnection", "querySkuDetails", "onSkuDetailsResponse code = 0",
                "onSkuDetailsResponse queryPurchases", "launchBillingFlow 1", "onPurchasesUpdated code = 0", "bill response, code = 0");
        assertEquals(steps.stream().map(s -> "Track infull_step {\"product_id\":\"gold\",\"order_no\":\"o7\",\"order_step\":\"" + s + "\"}")
                .collect(Collectors.toList()), logs("DataAnalysis").stream().filter(m -> m.startsWith("Track")).collect(Collectors.toList()));
    }

    @Test
    public void errors() {
        // Bad JSON answers -101 at once, without idling.
        VacManage.WWVac(1, "{bad");
        assertEquals(Arrays.asList("VacResult", -101, "param init error", ""), ShadowCocosJni.last());
        // A missing order_id answers -1.
        VacManage.WWVac(1, "{\"user_id\":\"u6\",\"product_id\":\"gold\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("VacResult", -1, "gp param error", ""), ShadowCocosJni.last());
        // A missing product_id also answers once, the third call.
        VacManage.WWVac(1, "{\"user_id\":\"u6\",\"order_id\":\"o8\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ShadowCocosJni.calls.size());
        // Type 5 makes no callback; its param type error is only logged under VacManage, and
        // nothing reaches the UnityPlayer log.
        VacManage.WWVac(5, "{}");
        assertEquals(3, ShadowCocosJni.calls.size());
        assertTrue(logs("VacManage").contains("CallBackVacResult type=5 res=-101 result=param type error extra="));
        assertTrue(logs("UnityPlayer").isEmpty());
    }
}
