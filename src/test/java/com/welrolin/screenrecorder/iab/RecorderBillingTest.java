/*
 * Checks the singleton BillingManager against BillingClient's test hooks: purchases are granted
 * with grantForTest, revoked with onError and read back with restorePurchases, while a listener
 * logs each callback into a list of strings for the asserts. tearDown removes the listener, clears
 * the grants and restores again, so the singleton does not carry a purchase or a listener into the
 * next test.
 */
package com.welrolin.screenrecorder.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderBillingTest {
    /**
     * Filled by the listener in call order, as "state:<purchased>" or "result:<request
     * code>:<success>". JUnit makes a new test object per test, so the list starts empty each
     * time.
     */
    private final List<String> heard = new ArrayList<>();
    private final BillingManager.PurchaseListener listener = new BillingManager.PurchaseListener() {
        @Override
        public void onPurchaseStateChanged(BillingManager.PurchaseState state) {
            heard.add("state:" + state.isPurchased());
        }

        @Override
        public void onResult(int requestCode, boolean success, int responseCode) {
            heard.add("result:" + requestCode + ":" + success);
        }
    };

    @After
    public void tearDown() {
        BillingManager.getInstance().removePurchaseHandler(listener);
        BillingClient.resetForTest();
        BillingManager.getInstance().restorePurchases();
    }

    @Test
    public void purchaseFlowAnswersUnpaidUntilATestGrantsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager billing = BillingManager.getInstance();
        billing.start6();
        billing.addPurchaseHandler(listener);

        // With nothing granted, the launch answers request code 7 with success false and leaves
        // the state unpaid.
        billing.launchSubscription(activity, 7, BillingManager.SKU_YEAR);
        assertEquals("result:7:false", heard.get(0));
        assertFalse(billing.getState().isPurchased());

        BillingClient.grantForTest(BillingClient.SkuType.INAPP, BillingManager.SKU_LIFETIME);
        assertTrue(billing.getState().isPurchased());
        assertEquals(BillingManager.SKU_LIFETIME, billing.getActiveSku());
        // Checked with contains rather than by index, as the test does not fix how many notices
        // come before this one.
        assertTrue(heard.contains("state:true"));

        // a revoked purchase no longer counts
        billing.onError(0, BillingManager.SKU_LIFETIME);
        assertFalse(billing.getState().isPurchased());
    }

    @Test
    public void restoreReadsOwnedSubscriptions() {
        BillingClient.grantForTest(BillingClient.SkuType.SUBS, BillingManager.SKU_MONTH);
        BillingManager.getInstance().restorePurchases();
        assertTrue(BillingManager.getInstance().getState().isPurchased());
        assertEquals(BillingManager.SKU_MONTH, BillingManager.getInstance().getActiveSku());
    }
}
