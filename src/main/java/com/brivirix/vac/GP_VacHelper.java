/*
 * Adapts the billing client to the VacInterface contract. vac reads user_id, order_id and
 * product_id from JSON, reports any stored unfinished order first, and otherwise starts a
 * purchase. A consumed purchase is saved as JSON in a per-user file under the activity's cache
 * directory and reported with code 1. finishOrder deletes that file; until then, every vac call
 * for the same user reports it again with code 2 instead of buying. billingHelper and the path and
 * user fields are static, so only one purchase is tracked at a time.
 */
package com.brivirix.vac;

import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calrevia.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GP_VacHelper extends VacInterface {
    private static final String TAG = "GP_VacHelper";
    /**
     * Shared by all instances. Each vac call tears down the previous client before purchase builds
     * a new one.
     */
    static GP_BillingClient billingHelper;

    /**
     * Set once, on the first vac call, from the running activity's cache directory. It ends with a
     * slash so the user file name can be appended.
     */
    private static String orderInfoSavePath = null;
    private static String userId = "";
    @Override
    public void init() {
        Log.d(TAG, "GooglePay initSdk.");
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public void vac(JSONObject jsonParam) {
        if (billingHelper != null){
            billingHelper.destroy();
            billingHelper = null;
        }

        if (orderInfoSavePath == null) {
            orderInfoSavePath = MyApplication.GetNowRunningActivity().getCacheDir().getPath() + "/";
        }

        userId = jsonParam.optString("user_id");
        // Must follow the userId assignment, because the file name depends on it. A positive
        // status means the stored order was already reported, so no new purchase starts.
        int orderStatus = getUnFinishedOrderStatus();
        if (orderStatus > 0){ //有待处理订单，回调上来到game层，等待game层处理
            return;
        }

        String orderId = jsonParam.optString("order_id");
        String productId = jsonParam.optString("product_id");
        // Both ids are required. If either is missing, code -1 is reported and billing is never
        // touched.
        if(orderId.isEmpty() || productId.isEmpty()){
            VacManage.CallBackVacResult(-1,"gp param error", "");
            return;
        }

        purchase(orderId,productId);
    }

    // 注意：这个结果可能不一定是真实的支付结果，需要向自己公司的服务端查询确认
    public void purchase(final String orderId,final String productId){
        Log.d(TAG, "start purchase");

        // The activity is fetched at call time. orderId is passed as the payload, so it comes back
        // in the Purchase's account identifiers.
        billingHelper = new GP_BillingClient(MyApplication.GetNowRunningActivity());
        billingHelper.enableDebugLogging(false);
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        billingHelper.startSetup(productId, orderId, new GP_BillingClient.OnBillingListener() {
            @Override
            public void onBillingResponse(BillingResult billingResult, Purchase purchase) {
                Log.d(TAG, "Billing Response.");
                if(billingResult == null){
                    VacManage.CallBackVacResult(-2,"Payment failed", orderId);
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "onBillingResponse: " + responseCode + " " + debugMessage);
                VacManage.Track(productId, orderId, "bill response, code = " + responseCode);
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        if (purchase == null){
                            // 获取不到购买的商品，按失败处理
                            VacManage.CallBackVacResult(-3, "Payment failed", orderId);
                            return;
                        }

                        // The saved record and the result use the purchase's account id as the
                        // order id, even when it differs from orderId; the difference is only
                        // logged.
                        String developerPayload = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                        String originalJson = purchase.getOriginalJson();
                        String signature = purchase.getSignature();
                        if(!developerPayload.equals(orderId)){
                            Log.e(TAG, "orderId:" + orderId +",developerPayload:"+developerPayload);
                        }
                        //保存订单信息
                        SavePaySuccOrder(developerPayload, originalJson, signature);

                        // Uses the same three keys that getUnFinishedOrderStatus requires, so the
                        // reported JSON matches the stored form.
                        Map<String,String> paramMap = new HashMap<String, String>();
                        paramMap.put("orderId",developerPayload);
                        paramMap.put("originalJson",originalJson);
                        paramMap.put("signature",signature);
                        JSONObject jsonObj =  new JSONObject(paramMap);
                        String strParam = jsonObj.toString();
                        VacManage.CallBackVacResult(1, strParam, "");


                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        VacManage.CallBackVacResult(-5, debugMessage, orderId);
                        // Only a cancel tears the client down here. After a success, it stays
                        // until finishOrder or the next vac call.
                        billingHelper.destroy();
                        billingHelper = null;
                        break;
                    default:
                        VacManage.CallBackVacResult(-4, debugMessage, orderId);
                }
            }
        });
    }

    @Override
    public void finishOrder() {
        if ( billingHelper != null){
            billingHelper.destroy();
            billingHelper = null;
        }

        try {
            // Deleting the record is what lets the next vac call buy again instead of re-reporting
            // this order.
            File file = new File(orderInfoSavePath + userId + "_purchase.cf");
            if(file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.d(TAG, "deletePayOrder Error " + e.getMessage());
        }
    }

    /**
     * Returns 1 and reports code 2 with the file content only when orderId, originalJson and
     * signature all exist and are non-empty. A missing file, an incomplete record or unparsable
     * JSON returns 0.
     */
    public static int getUnFinishedOrderStatus(){
        try {
            File file = new File(orderInfoSavePath + userId + "_purchase.cf");
            if(!file.exists()) {
                return 0;
            }

            FileInputStream fi = new FileInputStream(file);
            byte[] buffer = new byte[fi.available()];
            fi.read(buffer);
            fi.close();

            String str = new String(buffer, "UTF-8");
            Log.d(TAG, "getUnFinishedOrderStatus Success " + str);
            //status = 1 有成功待处理订单；0 无待处理订单
            JSONObject jsonObj = new JSONObject(str);
            if(jsonObj.has("orderId") && jsonObj.has("originalJson") && jsonObj.has("signature")) {
                String orderId = jsonObj.optString("orderId");
                String originalJson = jsonObj.optString("originalJson");
                String signature = jsonObj.optString("signature");
                if (orderId.length() > 0 && originalJson.length() > 0 && signature.length() > 0) {
                    VacManage.CallBackVacResult(2, jsonObj.toString(), "");
                    return 1;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getUnFinishedOrderStatus Error " + e.getMessage());
        }
        return 0;
    }

    void SavePaySuccOrder(String orderId, String originalJson, String signature) {
        try {
            File file = new File(orderInfoSavePath + userId + "_purchase.cf");

            // An existing record is left as is, so the first unfinished order is kept and a later
            // success is not written.
            if(file.exists()){
                Log.d(TAG, "SavePaySuccOrder Error purchase.cf is not null");
                return;
            }

            // Write failures are only logged and do not affect the code 1 result that purchase
            // sends afterwards.
            file.createNewFile();

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("orderId", orderId);
            jsonObj.put("originalJson", originalJson);
            jsonObj.put("signature", signature);

            FileOutputStream fos = new FileOutputStream(file, false);
            fos.write(jsonObj.toString().getBytes("UTF-8"));
            fos.close();

            Log.d(TAG, "SavePaySuccOrder Success " + orderId + "|" + originalJson + "|" + signature);
        } catch (Exception e) {
            Log.d(TAG, "SavePaySuccOrder Error " + e.getMessage());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
