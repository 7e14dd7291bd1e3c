// Stand-in for Google Play Billing (a billing service that is not part of this project):
// a product's details, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }
}
