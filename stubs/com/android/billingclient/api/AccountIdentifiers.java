// Stand-in for Google Play Billing (a billing service that is not part of this project):
// the account id that was sent with a purchase.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
