package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.fragment.video.EditorMediaScreens;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.services.ScreenRecorderService;
import com.welrolin.screenrecorder.utils.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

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

    @Test
    public void theProScreenShowsItsPlansAndBuysTheChosenOne() {
        MainActivity main = StartLaunchTest.launch();
        main.findViewById(R.id.pro_tip_tv).performClick();
        ProDetailActivity pro = StartLaunchTest.follow(main, ProDetailActivity.class);
        for (int id : new int[]{R.id.close_iv, R.id.restore_tv, R.id.one_month_container, R.id.one_year_container,
                R.id.permanent_price_container, R.id.buy_tv}) {
            assertTrue(StartLaunchTest.insideWindow(pro.findViewById(id)));
        }
        // nothing bought on the account: Restore leaves the user unpaid, the offer open
        pro.findViewById(R.id.restore_tv).performClick();
        assertFalse(BillingManager.getInstance().getState().isPurchased());
        assertFalse(pro.isFinishing());

        // the yearly plan: its button offers the trial, and Buy starts the yearly subscription
        pro.findViewById(R.id.one_year_container).performClick();
        assertEquals(pro.getString(R.string.free_trial_day, "3"), ((TextView) pro.findViewById(R.id.buy_tv)).getText().toString());
        pro.findViewById(R.id.buy_tv).performClick();
        assertEquals(BillingManager.SKU_YEAR, BillingManager.getInstance().getActiveSku());
        BillingClient.grantForTest(BillingClient.SkuType.SUBS, BillingManager.SKU_YEAR);
        assertEquals(BillingManager.SKU_YEAR, BillingManager.getInstance().getState().getSku());
        assertTrue(pro.isFinishing());
    }

    /** The card ad of the result that a finished recording opens, or null. */
    private static View resultCardAd(Application app) throws Exception {
        File video = new File(StorageUtils.getScreenCaptureDir(), "Rec_" + System.nanoTime() + ".mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        Robolectric.buildService(ScreenRecorderService.class).create().get().onRecordFinished(video.getPath());
        Intent next;
        while (!RecordResultDialogActivity.class.getName().equals(
                (next = shadowOf(app).getNextStartedActivity()).getComponent().getClassName())) {
        }
        ViewGroup slot = Robolectric.buildActivity(RecordResultDialogActivity.class, next).setup().get()
                .findViewById(R.id.ad_container);
        shadowOf(Looper.getMainLooper()).idle();
        return slot.getChildCount() == 0 ? null : slot.getChildAt(0);
    }

    @Test
    public void aPaidUserSeesNoSplashAdNoResultCardAdAndNoWatermarkUpsell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = StartLaunchTest.launch();
        assertNotNull("unpaid, the result shows its card ad", resultCardAd(app));

        main.findViewById(R.id.pro_tip_tv).performClick();
        ProDetailActivity pro = StartLaunchTest.follow(main, ProDetailActivity.class);
        pro.findViewById(R.id.buy_tv).performClick();
        BillingClient.grantForTest(BillingClient.SkuType.INAPP, BillingManager.SKU_LIFETIME);
        assertTrue(pro.isFinishing());

        // the second launch, when an unpaid user gets the splash ad
        StartLaunchTest.launch();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("QUQA7jhq", 0));
        assertNull(resultCardAd(app));

        // the editor, from the edit tab, shows no ad bar and no watermark (nor does its save)
        AppCompatActivity editor = EditorMediaScreens.openEditorFromMainScreen();
        assertNull(ItemManager.getInstance(editor).getFrontItem());
        assertEquals(View.GONE, editor.findViewById(R.id.ad_layout).getVisibility());
    }
}
