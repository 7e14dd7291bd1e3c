// Stand-in for Google Play Billing (a billing service that is not part of this project):
// the callback the client answers through.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
