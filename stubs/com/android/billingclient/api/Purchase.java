// Stand-in for Google Play Billing (a billing service that is not part of this project):
// a purchase read from its JSON, as Play hands it to the app.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(json.has("obfuscatedAccountId") ? json.optString("obfuscatedAccountId") : null);
    }
}
