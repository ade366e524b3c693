package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.ProDetailActivity;
import com.welrolin.screenrecorder.iab.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Checked in a scratch copy with the cycle in; add once the cycle is off the excludes.
@RunWith(RobolectricTestRunner.class)
public class RecorderProTest {
    @After
    public void tearDown() {
        BillingClient.resetForTest();
        BillingManager.getInstance().restorePurchases();
    }

    @Test
    public void buyingAnswersUnpaidUntilATestGrantsIt() {
        ProDetailActivity pro = Robolectric.buildActivity(ProDetailActivity.class).setup().get();
        pro.findViewById(R.id.buy_tv).performClick();
        assertFalse(BillingManager.getInstance().getState().isPurchased());
        assertNotNull("the failed purchase offers a retry", ShadowDialog.getLatestDialog());
        assertFalse(pro.isFinishing());

        BillingClient.grantForTest(BillingClient.SkuType.INAPP, BillingManager.SKU_LIFETIME);
        assertTrue(BillingManager.getInstance().getState().isPurchased());
        assertTrue("a purchase closes the Pro screen", pro.isFinishing());
    }
}
