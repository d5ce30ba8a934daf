// Stand-in for the Google Play Billing library: an in-memory store, no Play Store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Every call in this stub answers on the caller's thread before returning, unlike the real client,
 * which talks to the Play Store service and delivers its callbacks later.
 */
public final class BillingClient {
    private static final String TAG = "BillingClient";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // One purchase kept in the shared store.
    private static final class StoredPurchase {
        final String originalJson;
        final String signature;
        final String token;
        boolean consumed;

        StoredPurchase(String originalJson, String signature, String token) {
            this.originalJson = originalJson;
            this.signature = signature;
            this.token = token;
        }
    }

    private static final Object LOCK = new Object();
    private static final List<StoredPurchase> store = new ArrayList<StoredPurchase>();
    private static boolean nextPurchasePaid;
    private static int orderCounter;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas the real builder uses it to bind to the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener l) {
            this.listener = l;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // Test-facing: makes the next launchBillingFlow succeed (one-shot).
    public static void setNextPurchasePaid(boolean paid) {
        synchronized (LOCK) {
            nextPurchasePaid = paid;
        }
    }

    public static void clearStore() {
        synchronized (LOCK) {
            store.clear();
            nextPurchasePaid = false;
        }
    }

    public static boolean isConsumed(String purchaseToken) {
        synchronized (LOCK) {
            StoredPurchase p = find(purchaseToken);
            return p != null && p.consumed;
        }
    }

    // Test-facing: a purchase from an earlier session.
    public static void addToHistory(String originalJson, String signature) {
        String token = null;
        try {
            JSONObject json = new JSONObject(originalJson);
            token = json.has("purchaseToken") ? json.optString("purchaseToken") : null;
        } catch (JSONException e) {
            Log.w(TAG, "addToHistory: bad JSON", e);
        }
        synchronized (LOCK) {
            store.add(new StoredPurchase(originalJson, signature, token));
        }
    }

    private static StoredPurchase find(String token) {
        if (token == null) {
            return null;
        }
        for (StoredPurchase p : store) {
            if (token.equals(p.token)) {
                return p;
            }
        }
        return null;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /**
     * In this stub the client is ready and reports OK at once, and onBillingServiceDisconnected is
     * never called; the real client connects asynchronously and may fail or disconnect.
     */
    public void startConnection(BillingClientStateListener l) {
        Log.d(TAG, "startConnection");
        ready = true;
        l.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> records = new ArrayList<PurchaseHistoryRecord>();
        synchronized (LOCK) {
            for (StoredPurchase p : store) {
                records.add(new PurchaseHistoryRecord(p.originalJson, p.signature));
            }
        }
        Log.d(TAG, "queryPurchaseHistoryAsync " + skuType + ": " + records.size() + " record(s)");
        l.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, ""));
        }
        Log.d(TAG, "querySkuDetailsAsync " + params.getSkusList());
        l.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    /**
     * No purchase screen is shown here: unless setNextPurchasePaid(true) came first, the listener
     * gets USER_CANCELED. A paid purchase gets a random token and the signature "unsigned", and it
     * reaches the listener before this method returns.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid;
        int order;
        synchronized (LOCK) {
            paid = nextPurchasePaid;
            nextPurchasePaid = false;
            order = ++orderCounter;
        }
        String sku = params.getSkuDetails() == null ? null : params.getSkuDetails().getSku();
        Log.d(TAG, "launchBillingFlow " + sku + " paid=" + paid);
        if (!paid) {
            if (listener != null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
            return result(BillingResponseCode.OK, "");
        }
        Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + order);
            json.put("packageName", activity.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            if (params.getObfuscatedAccountId() != null) {
                json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            }
            if (params.getObfuscatedProfileId() != null) {
                json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            }
            purchase = new Purchase(json.toString(), "unsigned");
        } catch (JSONException e) {
            Log.e(TAG, "launchBillingFlow: could not build purchase", e);
            if (listener != null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ERROR, e.getMessage()), null);
            }
            return result(BillingResponseCode.OK, "");
        }
        synchronized (LOCK) {
            store.add(new StoredPurchase(purchase.getOriginalJson(), purchase.getSignature(),
                    purchase.getPurchaseToken()));
        }
        if (listener != null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        boolean consumed = false;
        synchronized (LOCK) {
            StoredPurchase p = find(token);
            if (p != null && !p.consumed) {
                p.consumed = true;
                consumed = true;
            }
        }
        Log.d(TAG, "consumeAsync " + token + " consumed=" + consumed);
        if (consumed) {
            l.onConsumeResponse(result(BillingResponseCode.OK, ""), token);
        } else {
            l.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), token);
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        boolean known;
        synchronized (LOCK) {
            known = find(params.getPurchaseToken()) != null;
        }
        Log.d(TAG, "acknowledgePurchase " + params.getPurchaseToken() + " known=" + known);
        if (known) {
            l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
        } else {
            l.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
        }
    }
}
