/*
 * Tracks which Pro skus the account owns and turns that set into one PurchaseState that is saved
 * to preferences and broadcast to listeners. start6 connects the billing client and restores owned
 * purchases; launch records the sku and request code of a purchase flow. onPurchasesUpdated then
 * reports the flow's result to listeners and, on success, recomputes the state. onError removes a
 * revoked sku in the same way.
 */
package com.welrolin.screenrecorder.iab;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.PurchasePrefs;

/**
 * Keeps the Pro purchase state (monthly, yearly or lifetime) and runs the purchase flows through
 * the Play billing client; registered listeners hear each state change and each flow's result.
 */
public class BillingManager implements BillingClient.PurchasesUpdatedListener {

    /**
     * Only these three ids count as Pro; a purchase of any other sku is recorded but never changes
     * the state.
     */
    public static final String SKU_MONTH = "com.welrolin.screenrecorder.month";
    public static final String SKU_YEAR = "com.welrolin.screenrecorder.year";
    public static final String SKU_LIFETIME = "com.welrolin.screenrecorder.removeads";
    /**
     * The list order is the ranking used by updateState: when several skus are owned, the later
     * one wins.
     */
    private static final List<String> PRO_SKUS = Arrays.asList(SKU_MONTH, SKU_YEAR, SKU_LIFETIME);

    public interface PurchaseListener {
        void onPurchaseStateChanged(PurchaseState state);

        void onResult(int requestCode, boolean success, int responseCode);
    }

    public static class PurchaseState {
        private final String sku;

        /**
         * A null sku means not purchased.
         */
        PurchaseState(String sku) {
            this.sku = sku;
        }

        public boolean isPurchased() {
            return sku != null;
        }

        public String getSku() {
            return sku;
        }
    }

    private static BillingManager instance;

    /**
     * This is a copy-on-write list, so a listener may add or remove itself inside a callback
     * without breaking the loop that is notifying it.
     */
    private final List<PurchaseListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> ownedSkus = new LinkedHashSet<>();
    private BillingClient client;
    private PurchaseState state = new PurchaseState(null);
    /**
     * This holds the sku of the last launched flow, reported by getActiveSku while nothing is
     * owned.
     */
    private String activeSku;
    /**
     * A value of -1 means no flow is waiting for its result.
     */
    private int pendingRequestCode = -1;

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /** Connects to the billing service and reads the purchases the account already holds. */
    public void start6() {
        // Only a ready client is kept; otherwise a new client is built and connected, and
        // purchases are restored once setup reports OK.
        if (client != null && client.isReady()) {
            return;
        }
        client = BillingClient.newBuilder().setListener(this).build();
        client.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    restorePurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public PurchaseState getState() {
        return state;
    }

    public void addPurchaseHandler(PurchaseListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePurchaseHandler(PurchaseListener listener) {
        listeners.remove(listener);
    }

    /** Adds the listener and returns the current state for a first render. */
    public PurchaseState register(PurchaseListener listener) {
        addPurchaseHandler(listener);
        return state;
    }

    public void unregister(PurchaseListener listener) {
        removePurchaseHandler(listener);
    }

    public void addHandler(PurchaseListener listener) {
        addPurchaseHandler(listener);
    }

    public void removeHandler(PurchaseListener listener) {
        removePurchaseHandler(listener);
    }

    /** The owned Pro sku, or the one of the last purchase flow when none is owned. */
    public String getActiveSku() {
        return state.isPurchased() ? state.getSku() : activeSku;
    }

    public void restorePurchases() {
        start6();
        // The set is rebuilt from the client's lists, so a sku no longer returned stops counting
        // as owned.
        ownedSkus.clear();
        for (String type : new String[]{BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP}) {
            for (Purchase purchase : client.queryPurchases(type)) {
                // Pending purchases are skipped until they reach PURCHASED.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    ownedSkus.add(purchase.getSku());
                }
            }
        }
        updateState();
    }

    public void launchSubscription(Activity activity, int requestCode, String sku) {
        launch(activity, requestCode, BillingClient.SkuType.SUBS, sku);
    }

    public void launchInAppPurchase(Activity activity, int requestCode, String sku) {
        launch(activity, requestCode, BillingClient.SkuType.INAPP, sku);
    }

    /** Buys the sku: the lifetime sku is a one-time product, the others are subscriptions. */
    public void subscribe(Activity activity, int requestCode, String sku) {
        // Example: SKU_YEAR launches as SUBS and SKU_LIFETIME as INAPP; any other sku also goes as
        // SUBS.
        launch(activity, requestCode, SKU_LIFETIME.equals(sku) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS, sku);
    }

    private void launch(Activity activity, int requestCode, String skuType, String sku) {
        start6();
        activeSku = sku;
        pendingRequestCode = requestCode;
        client.launchBillingFlow(activity, skuType, sku);
    }

    /** Claims the result of a running purchase flow; others are left to the caller. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code is claimed once: whichever of this and onPurchasesUpdated runs second
        // finds -1.
        if (pendingRequestCode == -1 || requestCode != pendingRequestCode) {
            return false;
        }
        pendingRequestCode = -1;
        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        // An OK code with a null purchase list still counts as failure.
        boolean success = code == BillingClient.BillingResponseCode.OK && purchases != null;
        if (success) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    ownedSkus.add(purchase.getSku());
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned reply restores purchases from the client, which updates the state
            // without setting success.
            restorePurchases();
        }
        // The code is read before the reset so that listeners learn which flow finished; it is -1
        // if no flow was pending.
        int requestCode = pendingRequestCode;
        pendingRequestCode = -1;
        for (PurchaseListener listener : listeners) {
            listener.onResult(requestCode, success, code);
        }
        // Listeners hear the result first and the new state after it.
        if (success) {
            updateState();
        }
    }

    /** A purchase of the sku was revoked or failed: the sku no longer counts as owned. */
    public void onError(int responseCode, String sku) {
        // The state is recomputed only when the sku was actually in the owned set.
        if (ownedSkus.remove(sku)) {
            updateState();
        }
    }

    private void updateState() {
        String owned = null;
        // Example: owning SKU_MONTH and SKU_LIFETIME leaves owned as SKU_LIFETIME, since it comes
        // last in PRO_SKUS.
        for (String sku : PRO_SKUS) {
            if (ownedSkus.contains(sku)) {
                owned = sku;
            }
        }
        state = new PurchaseState(owned);
        // The places that check Pro read it from the preferences: the recorder's screens and the
        // editor's presenters under this key, the editor's store and watermark as SubscribePro.
        PrefsUtils.putBoolean2("kmgJSgyY", state.isPurchased());
        PurchasePrefs.setBooleanFlag(ScreenRecorderApp.getAppContext(), "SubscribePro", state.isPurchased());
        for (PurchaseListener listener : listeners) {
            listener.onPurchaseStateChanged(state);
        }
    }

    public String getMonthlyPrice() {
        return "";
    }

    public String getYearlyPrice() {
        return "";
    }

    public String getPermanentPrice() {
        return "";
    }

    public String getYearlyReferPrice() {
        return "";
    }

    public String getPermanentReferPrice() {
        return "";
    }
}
