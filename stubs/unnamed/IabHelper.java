// Stand-in for the in-app billing v3 helper (IabHelper) that binds to Google Play's billing
// service, which can't be had here. It hands each call on to the billing client stand-in
// (stubs/com/android/billingclient): setup succeeds, the inventory holds only what that stand-in
// says the account owns (nothing, unless a test's own call granted it), and a purchase flow
// answers with the stand-in's code (billing unavailable, or 7 for an item already owned).
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.util.List;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, BillingCache inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private BillingClient client;

    /**
     * The key is ignored, so no purchase signature is checked, unlike IabHelper, which verifies
     * each purchase with it.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        client = BillingClient.newBuilder().build();
        client.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                listener.onIabSetupFinished(new IabResult(result.getResponseCode(), "Setup finished."));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        checkSetup();
        BillingCache inventory = new BillingCache();
        for (com.android.billingclient.api.Purchase owned : client.queryPurchases(BillingClient.SkuType.INAPP)) {
            Purchase purchase = new Purchase();
            purchase.itemType = BillingClient.SkuType.INAPP;
            purchase.sku = owned.getSku();
            purchase.purchaseState = 0;
            inventory.addPurchase(purchase);
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetup();
        int code = client.launchBillingFlow(activity, BillingClient.SkuType.INAPP, sku).getResponseCode();
        // Answers at once with no purchase; IabHelper reports through handleActivityResult.
        listener.onIabPurchaseFinished(new IabResult(code, "Purchase flow finished."), null);
    }

    public void dispose() {
        if (client != null) {
            client.endConnection();
            client = null;
        }
    }

    private void checkSetup() {
        if (client == null) {
            throw new IllegalStateException("IabHelper is not set up");
        }
    }
}
