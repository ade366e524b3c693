// Stand-in for Google Play Billing's BillingClient (com.android.billingclient, which no registry
// reachable here serves). There is no store: the account owns nothing and every purchase flow
// answers BILLING_UNAVAILABLE. Only a test's own call to grantForTest records a paid purchase.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(BillingResult result);

        void onBillingServiceDisconnected();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // sku -> sku type, the purchases the (test) account holds.
    private static final Map<String, String> owned = new LinkedHashMap<>();
    private static final List<BillingClient> connected = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Connects at once and calls onBillingSetupFinished with OK before returning, whereas Play
     * Billing connects asynchronously and can report a failed setup.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        connected.add(this);
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
        connected.remove(this);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Takes the sku itself rather than Play Billing's BillingFlowParams and shows no purchase
     * screen. It reports to the listener before returning, with ITEM_ALREADY_OWNED for an sku that
     * grantForTest has recorded.
     */
    public BillingResult launchBillingFlow(Activity activity, String skuType, String sku) {
        BillingResult result = new BillingResult(owned.containsKey(sku)
                ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.BILLING_UNAVAILABLE);
        if (listener != null) {
            listener.onPurchasesUpdated(result, null);
        }
        return result;
    }

    public List<Purchase> queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, String> e : owned.entrySet()) {
            if (e.getValue().equals(skuType)) {
                purchases.add(new Purchase(e.getKey()));
            }
        }
        return purchases;
    }

    /** Test hook: records a paid purchase and reports it to every connected client. */
    public static void grantForTest(String skuType, String sku) {
        owned.put(sku, skuType);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(new Purchase(sku));
        for (BillingClient client : new ArrayList<>(connected)) {
            if (client.listener != null) {
                client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        }
    }

    /** Test hook: the account owns nothing again. */
    public static void resetForTest() {
        owned.clear();
    }
}
