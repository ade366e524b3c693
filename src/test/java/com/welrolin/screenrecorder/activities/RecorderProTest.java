/*
 * Drives the Pro purchase flow through real activities under Robolectric. A click on buy leaves
 * the user unpaid, and BillingClient.grantForTest completes a purchase. The tests check that a
 * failed buy offers a dialog, that choosing a plan sets the SKU BillingManager reports as active,
 * and that a purchase finishes ProDetailActivity. The longest test buys the lifetime item
 * mid-session, then walks the ad spots: the recording result card, the main screen tip, the player
 * close, a later launch and the editor. tearDown resets the client and then restores purchases, so
 * the manager reads back the reset state.
 */
package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.VideoCompressActivity;
import com.jalralin.instashot.fragment.video.EditorMediaScreens;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.live.LiveTestSupport;
import com.welrolin.screenrecorder.picker.MediaFileInfo;
import com.welrolin.screenrecorder.srvideoplay.FullScreenActivity;
import com.welrolin.screenrecorder.services.ScreenRecorderService;
import com.welrolin.screenrecorder.utils.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecorderProTest {
    @After
    public void tearDown() {
        BillingClient.resetForTest();
        // The order matters: the client is reset first, so restoring reads from the reset client
        // rather than carrying over the last test's grant.
        BillingManager.getInstance().restorePurchases();
    }

    @Test
    public void buyingAnswersUnpaidUntilATestGrantsIt() {
        ProDetailActivity pro = Robolectric.buildActivity(ProDetailActivity.class).setup().get();
        pro.findViewById(R.id.buy_tv).performClick();
        assertFalse(BillingManager.getInstance().getState().isPurchased());
        assertNotNull("the failed purchase offers a retry", ShadowDialog.getLatestDialog());
        assertFalse(pro.isFinishing());

        // The grant arrives while the screen is still open, so the isFinishing check shows the
        // screen reacting to a later purchase.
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
        // free_trial_day is formatted with "3", so the button text must equal that resource with
        // three days filled in.
        assertEquals(pro.getString(R.string.free_trial_day, "3"), ((TextView) pro.findViewById(R.id.buy_tv)).getText().toString());
        pro.findViewById(R.id.buy_tv).performClick();
        // The active SKU follows the chosen plan as soon as Buy is pressed, before any grant; the
        // grant then sets the state's SKU to the same yearly plan.
        assertEquals(BillingManager.SKU_YEAR, BillingManager.getInstance().getActiveSku());
        BillingClient.grantForTest(BillingClient.SkuType.SUBS, BillingManager.SKU_YEAR);
        assertEquals(BillingManager.SKU_YEAR, BillingManager.getInstance().getState().getSku());
        assertTrue(pro.isFinishing());
    }

    /** The card ad of the result that a finished recording opens, or null. */
    private static View resultCardAd(Application app) throws Exception {
        // nanoTime gives each call a distinct file name, so the two calls in one test make two
        // separate recordings.
        File video = new File(StorageUtils.getScreenCaptureDir(), "Rec_" + System.nanoTime() + ".mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        // The service is only created, not started; onRecordFinished is called on it directly with
        // the path.
        Robolectric.buildService(ScreenRecorderService.class).create().get().onRecordFinished(video.getPath());
        Intent next;
        // getNextStartedActivity pops started intents in order; the empty loop discards the others
        // until the result dialog's intent comes up.
        while (!RecordResultDialogActivity.class.getName().equals(
                (next = shadowOf(app).getNextStartedActivity()).getComponent().getClassName())) {
        }
        // The result activity is built from that intent, so it sees the extras the service put
        // there.
        ViewGroup slot = Robolectric.buildActivity(RecordResultDialogActivity.class, next).setup().get()
                .findViewById(R.id.ad_container);
        // The slot is read only after idling, so an ad added by posted work during setup is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first child is returned; an empty slot means no ad.
        return slot.getChildCount() == 0 ? null : slot.getChildAt(0);
    }

    @Test
    public void aPaidUserSeesNoSplashAdNoResultCardAdNoAdAfterPlayAndNoWatermarkUpsell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted on both Application objects the loop names:
        // Robolectric's own and the context ScreenRecorderApp holds.
        for (Application a : new Application[]{app, (Application) ScreenRecorderApp.getAppContext()}) {
            shadowOf(a).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // a recording in the list, as the device's extractor reads it
        File video = StartLaunchTest.recording("Rec_20260202");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, 5_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[64]);
        ActivityController<MainActivity> screen = StartLaunchTest.mainScreen().setup();
        MainActivity main = screen.get();
        // Checked before buying, so the null result later in this test can be put down to the
        // purchase.
        assertNotNull("unpaid, the result shows its card ad", resultCardAd(app));

        main.findViewById(R.id.pro_tip_tv).performClick();
        ProDetailActivity pro = StartLaunchTest.follow(main, ProDetailActivity.class);
        pro.findViewById(R.id.buy_tv).performClick();
        BillingClient.grantForTest(BillingClient.SkuType.INAPP, BillingManager.SKU_LIFETIME);
        assertTrue(pro.isFinishing());
        // back on the main screen: the tip is gone, and no compress screen opened by itself
        screen.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.pro_tip_tv).getVisibility());
        // About one second in 50 steps. Each step moves the looper clock by 20 ms and sleeps 20 ms
        // of real time, so both posted work and background threads get a chance to start the
        // compress screen.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNull(LiveTestSupport.nextStarted(app, VideoCompressActivity.class));

        // a video played from the list and closed shows no full-screen ad
        RecyclerView list = main.getCurrentPage().getView().findViewById(R.id.recycler_view);
        View[] row = new View[1];
        // The list fills later, so waitUntil polls until some row has an item view tagged with a
        // MediaFileInfo. The one-element array lets the lambda hand that view out.
        assertTrue(LiveTestSupport.waitUntil(() -> {
            for (int i = 0; row[0] == null && i < list.getChildCount(); i++) {
                View item = list.getChildAt(i).findViewById(R.id.item_view);
                if (item != null && item.getTag() instanceof MediaFileInfo) row[0] = item;
            }
            return row[0] != null;
        }));
        row[0].performClick();
        // The player is built from the intent the row click started, then taken through pause,
        // stop and destroy.
        ActivityController<FullScreenActivity> player = Robolectric.buildActivity(FullScreenActivity.class,
                LiveTestSupport.nextStarted(app, FullScreenActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        player.get().finish();
        player.pause().stop().destroy();
        // Zero here means the close path stored no time for a play-finish ad.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("lastPlayFinishAdTime", 0));

        // the second launch, when an unpaid user gets the splash ad
        StartLaunchTest.launch();
        // As with the play-finish time, a zero under this key is read as nothing stored for the
        // splash ad on this launch.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("QUQA7jhq", 0));
        // The second recording's result, made after the purchase, must leave the ad slot empty.
        assertNull(resultCardAd(app));

        // the editor, from the edit tab, shows no ad bar and no watermark (nor does its save)
        AppCompatActivity editor = EditorMediaScreens.openEditorFromMainScreen();
        // No front item on the canvas means the editor placed no watermark item for the paid user.
        assertNull(ItemManager.getInstance(editor).getFrontItem());
        assertEquals(View.GONE, editor.findViewById(R.id.ad_layout).getVisibility());
    }
}
