// Stand-in for the Google Play Billing library: an in-memory store, no Play Store.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return optOrNull("purchaseToken");
    }

    public String getOrderId() {
        return optOrNull("orderId");
    }

    /**
     * In this stub the raw purchaseState number from the JSON is returned unchanged, with 0 when
     * it is absent; the real class maps the Play Store's raw state onto its PurchaseState
     * constants.
     */
    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload", "");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(optOrNull("obfuscatedAccountId"), optOrNull("obfuscatedProfileId"));
    }

    private String optOrNull(String key) {
        return json.has(key) ? json.optString(key) : null;
    }
}
