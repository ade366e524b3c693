/*
 * Drives the animated-sticker tab of the video editor end to end against a local content server.
 * The test zips one sticker pack in memory and serves it. It points the app's save folder and
 * cloud base address at a temporary folder and at that server, and grants the lifetime purchase so
 * the download is not gated. It then opens the editor, adds the animated panel, taps download,
 * waits for the list to fill, lays out the window and taps the first row, expecting one new
 * selected AnimationItem.
 */
package com.jalralin.instashot.fragment;

import static com.jalralin.instashot.fragment.video.EditorMediaScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.data.AppPreferences;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.iab.BillingManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import storeserver.StoreContentServer;
import unnamed.FragmentHelper;

/** Adding an animated sticker: the pack is downloaded from the content server, listed, and a tap puts it on the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMediaAnimatedStickerTest {
    /**
     * A fresh folder for each test receives the downloaded pack and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept in a field so tearDown can stop it even when the test fails.
     */
    private StoreContentServer server;

    @After
    public void tearDown() {
        // Clears the purchase granted in the test, so later tests do not start with it.
        BillingClient.resetForTest();
        // The server is null when the test fails before creating it.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Writes one zip entry with the given name and bytes.
     */
    private static void add(ZipOutputStream zip, String name, byte[] body) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(body);
        zip.closeEntry();
    }

    /**
     * Encodes a 64×64 frame of one colour as PNG bytes; two colours make the two frames differ.
     */
    private static byte[] png(int color) {
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aDownloadedAnimatedStickerIsAddedToTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the pack as the server has it: its info.json and one sticker of two frames and a cover
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            // The pack's info.json names one item, id 1, with itemSize 2, matching the two frame
            // files below.
            add(zip, "info.json", "{\"items\": [{\"id\": 1, \"itemSize\": 2}]}".getBytes("utf-8"));
            add(zip, "aniemoji01_01/cover.png", png(Color.RED));
            add(zip, "aniemoji01_01/1.png", png(Color.RED));
            add(zip, "aniemoji01_01/2.png", png(Color.BLUE));
        }
        server = new StoreContentServer();
        // Served under the same path that the request log is later checked for.
        server.put("/sticker/aniemoji01.zip", zipped.toByteArray());
        // commit() rather than apply() writes the values before the editor is built and reads
        // them.
        AppPreferences.getPreferences(app).edit()
                .putString("savePath", tmp.getRoot().getAbsolutePath())
                .putString("cloudBaseUrl", server.url() + "/")
                .commit();
        // a Pro user (paid through the billing stand-in's test call) downloads without the rewarded ad
        BillingClient.grantForTest(BillingClient.SkuType.INAPP, BillingManager.SKU_LIFETIME);

        AppCompatActivity editor = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        // the sticker screen's animated tab, as BaseStickerPanel makes it
        AnimationStickerPanel panel = (AnimationStickerPanel) FragmentHelper.addFragment(editor,
                BaseStickerPanel.createFragment(editor, 1).getClass(),
                BaseStickerPanel.createFragment(editor, 1).getArguments(), false);
        // Runs the main-thread work of adding the fragment, so its view exists.
        shadowOf(Looper.getMainLooper()).idle();
        View download = panel.getView().findViewById(R.id.btn_download_sticker);
        await(() -> download.getVisibility() == View.VISIBLE);
        // The tap is made only after the button has become visible.
        download.performClick();

        RecyclerView list = panel.mAnimationRecyclerView;
        await(() -> list.getAdapter().getItemCount() == 1);
        // Once the pack is on the device, the download button is hidden.
        assertEquals(View.GONE, download.getVisibility());
        assertTrue(server.requests.contains("/sticker/aniemoji01.zip"));

        View root = list.getRootView();
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition(0) would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // the item manager is shared across the process; count what this tap adds
        int before = ItemManager.getInstance(editor).getAuxItemCount();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the work the tap posted to the main thread before the item manager is read.
        shadowOf(Looper.getMainLooper()).idle();

        BaseItem item = ItemManager.getInstance(editor).getSelectedItem();
        assertTrue(item instanceof AnimationItem);
        assertEquals(before + 1, ItemManager.getInstance(editor).getAuxItemCount());
    }
}
