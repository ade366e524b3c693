/*
 * Runs the remove-ads screens inside a video editor activity built by Robolectric. Each test opens
 * the editor and pushes one page into the full-screen fragment container. It then drains the main
 * looper so posted work runs, and checks views and purchase state. The detail-page test clicks buy
 * and expects a dialog with a yes button, with the purchase preference still false. The panel test
 * first deletes the front canvas item and expects the panel to be gone after idling. tearDown
 * calls BillingClient.resetForTest after every test, so each test starts from the reset billing
 * client.
 */
package com.jalralin.instashot.store.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.video.RemoveAdsFragment;
import com.welrolin.screenrecorder.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FragmentHelper;
import unnamed.PurchasePrefs;

/** Remove ads: the store's detail page buys against the billing stand-in (unpaid), the editor's panel. */
@RunWith(RobolectricTestRunner.class)
public class StoreRemoveAdsTest {

    @After
    public void tearDown() {
        BillingClient.resetForTest();
    }

    private static AppCompatActivity openEditor() {
        // setup() drives the activity through create, start and resume. The idle call then runs
        // whatever those lifecycle steps posted to the main looper, before any view is read.
        AppCompatActivity activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Fragment open(AppCompatActivity activity, Class<? extends Fragment> page) {
        // The zero animation ids and the two false flags are passed as they stand.
        // executePendingTransactions then commits the add at once, so the fragment's views exist
        // when this returns.
        Fragment fragment = FragmentHelper.addFragmentWithAnimation(activity, page, 0, 0,
                R.id.full_screen_fragment_container, null, false, false);
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    private static void idle() {
        // Robolectric's paused main looper runs posted messages only when told to. This runs every
        // message that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailPageBuyIsAnsweredUnpaid() {
        AppCompatActivity activity = openEditor();
        open(activity, RemoveAdsDetailFragment.class);
        idle();
        TextView price = activity.findViewById(R.id.removeAdsPriceTextView);
        // The price text doubles as the assertion message, so a failure shows what the view
        // actually held.
        assertTrue(price.getText().toString(), price.getText().toString().contains("$2.99"));

        activity.findViewById(R.id.removeAdsLayout).performClick();
        idle();
        // getLatestDialog returns the dialog shown most recently. Its yes button marks it as the
        // retry offered after the unpaid answer.
        Dialog retry = ShadowDialog.getLatestDialog();
        assertNotNull(retry.findViewById(R.id.yes_btn));
        assertFalse(PurchasePrefs.isPurchased(activity));
    }

    @Test
    public void editorPanelShowsProPriceAndClosesWithoutWatermark() {
        AppCompatActivity activity = openEditor();
        // the unpaid editor's watermark is taken off (as a watched ad does)
        ItemManager items = ItemManager.getInstance(activity);
        // The front item is taken as the watermark. Deleting it leaves the canvas with nothing the
        // panel could remove.
        items.deleteItem(items.getFrontItem());
        open(activity, RemoveAdsFragment.class);
        TextView buy = activity.findViewById(R.id.removeAdsBuyTextView);
        assertEquals("Go Pro $5.99", buy.getText().toString());

        // nothing is bought and no watermark item is on the canvas: the panel has nothing to offer
        idle();
        // No fragment found under its class-name tag means the panel removed itself during the
        // idle above.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(RemoveAdsFragment.class.getName()));
    }
}
