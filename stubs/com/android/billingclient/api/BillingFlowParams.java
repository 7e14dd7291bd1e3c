// Stand-in for Google Play Billing (a billing service that is not part of this project):
// the product to buy and the account id that goes with the purchase.
package com.android.billingclient.api;

public class BillingFlowParams {
    private final SkuDetails skuDetails;
    private final String obfuscatedAccountId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId) {
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            if (skuDetails == null) {
                throw new IllegalArgumentException("SkuDetails must be set");
            }
            return new BillingFlowParams(skuDetails, obfuscatedAccountId);
        }
    }
}
