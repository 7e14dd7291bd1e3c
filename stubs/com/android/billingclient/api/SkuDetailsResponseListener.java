// Stand-in for Google Play Billing (a billing service that is not part of this project):
// the callback the client answers through.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails);
}
