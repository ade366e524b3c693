/*
 * Drives BillingManager against the billing stub. A purchase attempt on an account that owns
 * nothing reports the sku as unsuccessful, shows a retry dialog with a yes button, and leaves the
 * item unpaid with ads on. After the stub grants the sku, an inventory query reports it owned,
 * PurchasePrefs records it as purchased, and ads are turned off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Remove-ads billing: the store answers unpaid (retry offered), an owned item counts as bought. */
@RunWith(RobolectricTestRunner.class)
public class StoreBillingTest {
    private static final String SKU = "com.jalralin.instashot.remove.ads";

    @After
    public void tearDown() {
        // The stub keeps owned skus in static state, so the grant made in the test would carry
        // into later tests in the same process unless it is cleared here.
        BillingClient.resetForTest();
    }

    @Test
    public void unpaidUntilOwned() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager billing = BillingManager.getInstance(app);
        List<String> results = new ArrayList<>();
        billing.addPurchaseListener(new BillingManager.PurchaseListener() {
            @Override public void onPurchaseFinished(String sku, boolean success) { results.add(sku + " " + success); }
            @Override public void onInventoryQueried(boolean purchase) { results.add("owned " + purchase); }
        });

        billing.purchaseItem(activity, SKU, 1);
        // Runs the work queued on the main looper so that the listener calls have landed in
        // results before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(SKU + " false"), results);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing() && retry.findViewById(com.welrolin.screenrecorder.R.id.yes_btn) != null);
        assertFalse(PurchasePrefs.isPurchased(app));
        assertTrue(billing.shouldShowAds());

        BillingClient.grantForTest(BillingClient.SkuType.INAPP, SKU);
        billing.setupAndQueryInventory(Collections.singletonList(SKU));
        shadowOf(Looper.getMainLooper()).idle();
        // results keep the order in which the listener calls arrived, so this checks that the
        // earlier failure is followed by exactly one owned report.
        assertEquals(SKU + " false,owned true", String.join(",", results));
        assertTrue(PurchasePrefs.isPurchased(app));
        assertFalse(billing.shouldShowAds());
    }
}
