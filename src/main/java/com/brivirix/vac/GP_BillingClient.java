/*
 * Runs one in-app purchase on the Play Billing library as a chain of asynchronous callbacks.
 * startSetup stores the product id, payload and listener, then connects. onBillingSetupFinished
 * fetches SkuDetails, or uses the copy cached in skuDetailsMap, and moves to queryPurchases.
 * queryPurchases consumes any completed but unacknowledged purchase first; otherwise it opens the
 * purchase screen, whose outcome returns through onPurchasesUpdated to processPurchases and
 * consumeAsync. Every exit reports through the single OnBillingListener, so startSetup must run
 * before the other public methods, because they read the client and listener it sets.
 */
package com.brivirix.vac;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 处理google play的内购接口
 */
public class GP_BillingClient implements BillingClientStateListener,
        SkuDetailsResponseListener,
        PurchasesUpdatedListener {

    private final String TAG = "GP_BillingClient";

    private boolean mDebugLog = false;
    private BillingClient billingClient;
    private Activity activity;

    /**
     * State of the purchase in progress. Each startSetup call overwrites it, and every later
     * callback reads it, so two overlapping purchases on one instance would share the latest
     * values.
     */
    private String productId;
    private String payload;
    private OnBillingListener onBillingListener;
    /**
     * SkuDetails keyed by sku. Entries are only added, never replaced or removed, so a later
     * startSetup for a known product skips the details query and goes straight to queryPurchases.
     */
    private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * The only outlet for results. purchase is non-null only with an OK result built after a
     * successful consume or acknowledge; every failure and setup error passes null.
     */
    public interface OnBillingListener {
        void onBillingResponse(BillingResult billingResult, Purchase purchase);
    }

    public GP_BillingClient(Activity activity) {
        this.activity = activity;
    }

    public void enableDebugLogging(boolean enable) {
        this.mDebugLog = enable;
    }

    /**
     * Only builds the client, with this object as the PurchasesUpdatedListener; no connection is
     * opened until startSetup. The library requires enablePendingPurchases before build.
     */
    public void create() {
        Logd(TAG, "ON_CREATE");
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Ends the connection only when the client reports ready. billingClient itself is kept, so
     * create or startSetup must already have set it.
     */
    public void destroy() {
        Logd(TAG, "ON_DESTROY");
        if (billingClient.isReady()) {
            Logd(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * Entry point of a purchase. Connecting is asynchronous. When the client is already connected,
     * a built OK result is fed straight into onBillingSetupFinished, so both paths continue from
     * the same place with the new productId and payload.
     */
    public void startSetup(String productId, String payload, OnBillingListener listener) {
        Logd(TAG, "ON_START_SETUP");

        this.productId = productId;
        this.payload = payload;
        this.onBillingListener = listener;

        Logd(TAG, "startSetup: " + productId + " " + payload);
        // Lazily builds the client, so startSetup alone is enough to begin.
        if (billingClient == null) {
            create();
        }

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        if (!billingClient.isReady()) {
            Logd(TAG, "BillingClient: Start connection...");
            VacManage.Track(productId, payload, "startConnection");
            // BillingClientStateListener
            billingClient.startConnection(this);
        } else {
            BillingResult billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
            onBillingSetupFinished(billingResult);
        }
    }

    /**
     * Looks for owned INAPP purchases before buying again. The answer arrives on the library
     * callback, not as a return value, and decides between consuming and launching the flow.
     */
    public void queryPurchases() {
        Logd(TAG, "queryPurchases");

        // Every method that talks to the client uses this guard. When the client is not connected,
        // it reports SERVICE_DISCONNECTED with a null purchase and stops.
        if (!billingClient.isReady()) {
            Loge(TAG, "queryPurchases: BillingClient is not ready");
            BillingResult billingResult = BillingResult
                    .newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                    .build();
            onBillingListener.onBillingResponse(billingResult, null);
            return;
        }

        Logd(TAG, "queryPurchases: INAPP");
        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // If any entry is PURCHASED and not acknowledged, the whole list goes to
                // processPurchases and no flow starts. For example, a list of [PENDING, PURCHASED
                // unacknowledged] consumes only the second, because consumeAsync skips the first.
                // A list of [PENDING] alone falls through and launches a new purchase.
                if (billingResult != null &&
                        !list.isEmpty()) {
                    // 有已购买但未确认的交易时先处理这些交易
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && !purchase.isAcknowledged()) {
                            VacManage.Track(productId, payload, "queryPurchases processPurchases");
                            processPurchases(list);
                            return;
                        }
                    }
                    // 再次发起购买流程
                    VacManage.Track(productId, payload, "launchBillingFlow 2");
                    // skuDetailsMap.get can return null when the details query found nothing;
                    // launchBillingFlow turns that into ITEM_UNAVAILABLE.
                    launchBillingFlow(skuDetailsMap.get(productId));
                } else {
                    Logi(TAG, "queryPurchases: null purchase result");
                    VacManage.Track(productId, payload, "launchBillingFlow 1");
                    launchBillingFlow(skuDetailsMap.get(productId));
                }
            }
        };

        // Only the INAPP type is queried, matching the sku query in querySkuDetails.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType((BillingClient.SkuType.INAPP)).build();
        billingClient.queryPurchasesAsync(params, purchasesResponseListener);
    }

    /**
     * 处理购买的商品
     */
    private void processPurchases(List<Purchase> purchases) {
        // A null list is allowed. It is logged and, since the unchanged check returns false, ends
        // with no consume and no listener call.
        if (purchases != null) {
            Logd(TAG, "processPurchases: " + purchases.size() + " purchase(s)");
        } else {
            Logd(TAG, "processPurchases: with no purchases");
        }

        // When this branch is taken, the listener gets ERROR with a null purchase and nothing is
        // consumed.
        if (isUnchangedPurchaseList(purchases)) {
            Logd(TAG, "processPurchases: Purchase list has not changed");
            BillingResult billingResult = BillingResult
                    .newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                    .setDebugMessage("Optimize to avoid updates with identical data.")
                    .build();
            onBillingListener.onBillingResponse(billingResult, null);
            return;
        }

        if (purchases != null) {
            // 可能有多个未处理的交易，全部走消耗流程，对消耗结果加以判断
            for (Purchase purchase : purchases) {
                // Logs the account id that launchBillingFlow set from payload, the raw JSON and
                // the signature before consuming.
                Logd(TAG, "processPurchases: " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                Logd(TAG, "processPurchases: " + purchase.getOriginalJson());
                Logd(TAG, "processPurchases: " + purchase.getSignature());

                // Every purchase is consumed rather than only acknowledged, so each listener call
                // here is one consume result. For example, two pending items give two separate
                // callbacks.
                consumeAsync(purchase);
            }
        }

    }

    /**
     * Check whether the purchases have changed before reprocessing the purchases.
     * Currently always reports the list as changed.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchases) {
        Logd(TAG, "isUnchangedPurchaseList: Optimize to avoid updates with identical data");
        return false;
    }

    /**
     * Opens the Play purchase screen and returns the library's immediate response code; the
     * purchase outcome arrives later in onPurchasesUpdated. The two early failures both notify the
     * listener and return the same code.
     */
    public int launchBillingFlow(SkuDetails skuDetails) {
        Logd(TAG, "launchBillingFlow");
        if (!billingClient.isReady()) {
            Loge(TAG, "launchBillingFlow: BillingClient is not ready");
            BillingResult billingResult = BillingResult
                    .newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                    .build();
            onBillingListener.onBillingResponse(billingResult, null);
            return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }

        // 没有查询到商品信息时，通知前端没有这个商品
        if (skuDetails == null) {
            Loge(TAG, "launchBillingFlow: SkuDetails is null");
            BillingResult billingResult = BillingResult
                    .newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    .setDebugMessage("Requested product is not available for purchase.")
                    .build();
            onBillingListener.onBillingResponse(billingResult, null);
            return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        }

        Logd(TAG, "launchBillingFlow: " + skuDetails.getSku());
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)//单次购买：商品的 SkuDetails 信息
                .setObfuscatedAccountId(payload);//订单号随购买一起提交，回调时用于核对订单

        // 获取响应码
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params.build());
        // A non-OK code here is only logged and returned, and the listener is not called on this
        // path. queryPurchases discards the return value.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);

        return responseCode;
    }

    /**
     * 向Google Play 代表用户确认购买，如果没有确认，用户会自动退款。
     */
    public void acknowledgePurchase(Purchase purchase) {
        Logd(TAG, "acknowledgePurchase");

        if (!billingClient.isReady()) {
            Loge(TAG, "acknowledgePurchase: BillingClient is not ready");
            BillingResult billingResult = BillingResult
                    .newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                    .build();
            onBillingListener.onBillingResponse(billingResult, null);
            return;
        }

        // Only PURCHASED, unacknowledged purchases are sent. Any other state returns without a
        // request and without a listener call.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    Logd(TAG, "onAcknowledgePurchaseResponse: " + responseCode + " " + debugMessage);

                    // On OK, a new OK result is paired with the captured purchase; on failure, the
                    // library's result goes out with a null purchase.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // 通知前端处理发奖流程
                        BillingResult billingResult2 = BillingResult
                                .newBuilder()
                                .setResponseCode(BillingClient.BillingResponseCode.OK)
                                .build();
                        onBillingListener.onBillingResponse(billingResult2, purchase);//返回购买的信息
                    } else {
                        onBillingListener.onBillingResponse(billingResult, null);
                    }

                }
            };

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * 消耗消耗品型商品，使其可用于再次购买，通知前端处理发奖流程
     */
    public void consumeAsync(Purchase purchase) {
        Logd(TAG, "consumeAsync");
        if (!billingClient.isReady()) {
            // 无法消耗时，也要回调消耗失败的接口
            Loge(TAG, "consumeAsync: BillingClient is not ready");
            BillingResult billingResult = BillingResult
                    .newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                    .build();
            onBillingListener.onBillingResponse(billingResult, null);
            return;
        }

        // Same state filter as in queryPurchases. A PENDING purchase, or one already acknowledged,
        // is skipped with no consume request and no listener call.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
            // 用户购买完成，进入消耗流程
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    Logd(TAG, "onConsumeResponse: " + responseCode + " " + debugMessage + " " + outToken);

                    // outToken is only logged. The reported purchase is the one captured from the
                    // enclosing call, so its JSON and signature reach the listener.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // 通知前端处理发奖流程
                        BillingResult billingResult2 = BillingResult
                                .newBuilder()
                                .setResponseCode(BillingClient.BillingResponseCode.OK)
                                .build();
                        onBillingListener.onBillingResponse(billingResult2, purchase);//返回购买的信息
                    } else {
                        onBillingListener.onBillingResponse(billingResult, null);
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    // BillingClientStateListener
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Also entered directly from startSetup with a built OK result when the client was already
        // connected.
        if (billingResult == null) {
            Logwtf(TAG, "onBillingSetupFinished: null BillingResult");

            billingResult = BillingResult
                    .newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                    .setDebugMessage("Fatal error during the API action.")
                    .build();
            onBillingListener.onBillingResponse(billingResult, null);
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);

        // Only OK continues the chain. The first run for a product fetches its details and reaches
        // queryPurchases through onSkuDetailsResponse; later runs call queryPurchases at once. Any
        // other setup code goes to the listener unchanged.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The BillingClient is ready.
            // 商品信息未缓存时先查询商品信息，否则直接查询已有的购买
            if (!skuDetailsMap.containsKey(productId)) {
                List<String> skuList = new ArrayList<>();
                skuList.add(productId);
                VacManage.Track(productId, payload, "querySkuDetails");
                querySkuDetails(skuList);
            } else {
                Logd(TAG, "onBillingSetupFinished: Query Google Play Billing for existing purchases.");
                VacManage.Track(productId, payload, "queryPurchases");
                queryPurchases();
            }
        } else {
            onBillingListener.onBillingResponse(billingResult, null);
        }
    }

    // BillingClientStateListener
    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. No reconnect is attempted here; a later startSetup starts a new connection
        // whenever the client is not ready.
        Logd(TAG, "onBillingServiceDisconnected");
    }

    // 查询商店的产品信息
    public void querySkuDetails(List<String> productIds) {
        Logd(TAG, "querySkuDetails");
        if (!billingClient.isReady()) {
            onBillingListener.onBillingResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Play Store service is not connected now - potentially transient state.").build(), null);
            return;
        }

        SkuDetailsParams params = null;
        Logi(TAG, "querySkuDetailsAsync");
        // Only INAPP skus are requested. This object is the response listener, so the answer lands
        // in onSkuDetailsResponse and continues with the productId and payload set by startSetup.
        params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(productIds).build();

        billingClient.querySkuDetailsAsync(params, this);
    }

    // SkuDetailsResponseListener
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
        if (billingResult == null) {
            Logwtf(TAG, "onSkuDetailsResponse: null BillingResult");

            billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Fatal error during the API action.").build();
            onBillingListener.onBillingResponse(billingResult, null);
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

        VacManage.Track(productId, payload, "onSkuDetailsResponse code = " + responseCode);
        // An empty OK list caches nothing and still calls queryPurchases. There launchBillingFlow
        // then gets null details and reports ITEM_UNAVAILABLE, unless a pending purchase needs
        // consuming first.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (skuDetails == null) {
                Loge(TAG, "onSkuDetailsResponse: Found null SkuDetails. " + "Check to see if the SKUs you requested are correctly published " + "in the Google Play Console.");
                billingResult = BillingResult
                        .newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                        .setDebugMessage("Requested product is not available for purchase.")
                        .build();
                onBillingListener.onBillingResponse(billingResult, null);
                return;
            }

            for (SkuDetails skuDetail : skuDetails) {
                Logi(TAG, "onSkuDetailsResponse: " + skuDetail.getSku());
                // 缓存商品信息
                if (!skuDetailsMap.containsKey(skuDetail.getSku())) {
                    skuDetailsMap.put(skuDetail.getSku(), skuDetail);
                }
            }

            Logd(TAG, "onSkuDetailsResponse: Query Google Play Billing for existing purchases.");
            VacManage.Track(productId, payload, "onSkuDetailsResponse queryPurchases");
            queryPurchases();
        } else {
            onBillingListener.onBillingResponse(billingResult, null);
        }
    }

    // PurchasesUpdatedListener
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Logwtf(TAG, "onPurchasesUpdated: null BillingResult");

            billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Fatal error during the API action.").build();
            onBillingListener.onBillingResponse(billingResult, null);
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);

        VacManage.Track(productId, payload, "onPurchasesUpdated code = " + responseCode);
        // Maps the purchase flow outcome. OK with purchases goes on to consumption. USER_CANCELED,
        // ITEM_ALREADY_OWNED and DEVELOPER_ERROR are rebuilt with fixed messages. Any other code
        // keeps its value with a generic message, and the listener always gets a null purchase on
        // these paths.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // OK with a null or empty list is reported as ITEM_UNAVAILABLE, not as success.
                if (purchases == null || purchases.isEmpty()) {
                    Logd(TAG, "onPurchasesUpdated: null purchase list");
                    billingResult = BillingResult
                            .newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                            .setDebugMessage("Requested product is not available for purchase.")
                            .build();
                    onBillingListener.onBillingResponse(billingResult, null);
                    // 反馈显示失败
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logi(TAG, "onPurchasesUpdated: User canceled the purchase");
                // 反馈显示购买失败
                billingResult = BillingResult
                        .newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED)
                        .setDebugMessage("User canceled the purchase.")
                        .build();
                onBillingListener.onBillingResponse(billingResult, null);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Logi(TAG, "onPurchasesUpdated: The user already owns this item");
                // 反馈显示该物品已经购买过
                billingResult = BillingResult
                        .newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                        .setDebugMessage("The user already owns this item.")
                        .build();
                onBillingListener.onBillingResponse(billingResult, null);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Loge(TAG, "onPurchasesUpdated: Developer error means that Google Play " + "does not recognize the configuration. If you are just getting started, " + "make sure you have configured the application correctly in the " + "Google Play Console. The SKU product ID must match and the APK you " + "are using must be signed with release keys.");
                billingResult = BillingResult
                        .newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR)
                        .setDebugMessage("Developer error means that Google Play " + "does not recognize the configuration. If you are just getting started, " + "make sure you have configured the application correctly in the " + "Google Play Console. The SKU product ID must match and the APK you " + "are using must be signed with release keys.")
                        .build();
                onBillingListener.onBillingResponse(billingResult, null);
                break;
            default:
                Loge(TAG, "onPurchasesUpdated: Fatal error during the API action.");
                billingResult = BillingResult
                        .newBuilder()
                        .setResponseCode(responseCode)
                        .setDebugMessage("Fatal error during the API action.")
                        .build();
                onBillingListener.onBillingResponse(billingResult, null);
        }
    }

    /**
     * Each log helper writes to logcat at its own level and then forwards the text to DebugLog.
     */
    private void Logwtf(String tag, String msg) {
        Log.wtf(tag, msg);
        DebugLog(msg);
    }

    private void Logd(String tag, String msg) {
        Log.d(tag, msg);
        DebugLog(msg);
    }

    private void Logi(String tag, String msg) {
        Log.i(tag, msg);
        DebugLog(msg);
    }

    private void Loge(String tag, String msg) {
        Log.e(tag, msg);
        DebugLog(msg);
    }

    private void DebugLog(String msg) {
    }
}
