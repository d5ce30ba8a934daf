// Stand-in for the Google Play Billing library: an in-memory store, no Play Store.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult r, String purchaseToken);
}
