// Stand-in for the Google Play Billing library: an in-memory store, no Play Store.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    // No price list here: the empty string.
    public String getPrice() {
        return price;
    }
}
