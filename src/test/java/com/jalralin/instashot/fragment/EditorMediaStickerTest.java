/*
 * Two editor flows that each end with a StickerItem on the video. The first writes an emoji set
 * into the app's emoji folder, opens StickerFragment and waits for the emoji list. It then lays
 * out the window and taps a row with a real touch down and up. The second serves a store config,
 * an icon and a pack zip from a local server, then opens the editor from the main screen and the
 * sticker menu. It expects one extra tab for the pack, downloads the pack through its store page
 * and taps the pack's only sticker in the grid. Both read the result from the process-wide
 * ItemManager.
 */
package com.jalralin.instashot.fragment;

import static com.jalralin.instashot.fragment.video.EditorMediaScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.EditorMediaScreens;
import com.jalralin.instashot.store.fragment.StoreStickerDetailFragment;
import com.jalralin.instashot.widget.HeaderGridView;
import com.jalralin.stickerutils.TwitterDownloadHelper;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import storeserver.StoreContentServer;

import unnamed.FragmentHelper;

/**
 * Adding a sticker: an emoji tapped in the sticker screen lands on the video at the playhead; a
 * sticker pack of the store config is a tab of the sticker screen, downloaded from its store page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMediaStickerTest {

    /**
     * A fresh folder for each test receives the downloaded pack and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoreContentServer server;

    /**
     * Clears the granted purchase and stops the server, which is null after the first test, or if
     * the second fails before creating it.
     */
    @After
    public void tearDown() {
        BillingClient.resetForTest();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A 72×72 green square as PNG bytes, used for the server's icon and the pack's only sticker.
     */
    private static byte[] png() {
        Bitmap green = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes the same square to a file, making the parent folders first so a path in a folder not
     * yet made can be written.
     */
    private static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap green = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aTappedEmojiIsAddedAsASticker() throws Exception {
        AppCompatActivity editor = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        // the downloaded emoji set: one picture a folder, and the first smiley
        String dir = TwitterDownloadHelper.getTwitterEmojiDir(editor);
        // Each folder named by the emoji helper gets one picture and an info.json listing it by
        // its path relative to the emoji root.
        for (String folder : TwitterDownloadHelper.emojiFolders) {
            png(new File(dir, folder + "/a.png"));
            try (FileWriter info = new FileWriter(new File(dir, folder + "/info.json"))) {
                info.write("[\"" + folder + "/a.png\"]");
            }
        }
        // A file named emoji_smileys_0001.png in the emoji_smileys folder; the assertions below
        // expect the tapped row to carry this path.
        File smiley = new File(dir, "emoji_smileys/emoji_smileys_0001.png");
        png(smiley);

        // Adds the sticker screen with no arguments.
        FragmentHelper.addFragment(editor, StickerFragment.class, null, false);
        RecyclerView emoji = null;
        // Polls for up to 200 rounds of 20 ms, about 4 seconds, until the emoji list exists and
        // has an adapter; the sleep gives other threads time, and the idle runs what they post to
        // the main thread.
        for (int i = 0; i < 200 && (emoji == null || emoji.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            emoji = editor.findViewById(R.id.emoji_list_view);
        }
        View root = emoji.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Without this layout pass the list has no bound rows to tap.
        root.layout(0, 0, 1080, 1920);
        // the item manager is shared across the process; count what this tap adds
        int before = ItemManager.getInstance(editor).getAuxItemCount();
        // Position 1 is the row expected to hold emoji_smileys_0001.png.
        View first = emoji.findViewHolderForAdapterPosition(1).itemView;
        // The centre of that row in the list's own coordinates, since a child's left and top are
        // relative to its parent.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, go through the list's own touch
        // handling rather than a performClick on the row.
        emoji.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        emoji.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        BaseItem item = ItemManager.getInstance(editor).getSelectedItem();
        assertTrue(item instanceof StickerItem);
        assertTrue(((StickerItem) item).getPath().endsWith("emoji_smileys_0001.png"));
        // The tap adds exactly one item.
        assertEquals(before + 1, ItemManager.getInstance(editor).getAuxItemCount());
    }

    @Test
    public void aCloudPackTabIsDownloadedAndItsStickerAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front, so the download does not wait on a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the content server: a store config naming one sticker pack, its icon and its zip
        server = new StoreContentServer();
        // The pack zip holds an info.json listing holdon_01.png, and that picture; entries need no
        // explicit close, since putNextEntry closes the previous entry and closing the stream
        // closes the last one.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("info.json"));
            zip.write("[\"holdon_01.png\"]".getBytes("utf-8"));
            zip.putNextEntry(new ZipEntry("holdon_01.png"));
            zip.write(png());
        }
        // The store config at version 2 names one sticker pack, id sticker_holdon with one
        // sticker, and gives full addresses on this server for its icon and zip; put returns the
        // server, so the other two files are chained on.
        server.put("/store/store_config.json", "{\"version\": 2, \"category\": {\"sticker\": [{\"id\": \"sticker_holdon\","
                + " \"stickerCount\": 1, \"iconURL\": \"" + server.url() + "/sticker/holdon.png\","
                + " \"zipURL\": \"" + server.url() + "/sticker/holdon.zip\"}]}}")
                .put("/sticker/holdon@3x.png", png())
                .put("/sticker/holdon.zip", zipped.toByteArray());
        // Besides the save folder and server address, serverStoreVersion is set to 2, the version
        // the config carries.
        AppPreferences.getPreferences(app).edit()
                .putString("savePath", tmp.getRoot().getAbsolutePath())
                .putString("cloudBaseUrl", server.url() + "/")
                .putInt("serverStoreVersion", 2)
                .commit();
        // a Pro user (paid through the billing stand-in's test call) downloads without the rewarded ad
        BillingClient.grantForTest(BillingClient.SkuType.INAPP, BillingManager.SKU_LIFETIME);

        AppCompatActivity editor = EditorMediaScreens.openEditorFromMainScreen();
        EditorMediaScreens.click(editor, R.id.menu_sticker);
        ViewGroup tabs = editor.findViewById(R.id.sticker_tab_layout);
        // One tab for each default panel class, plus one for the pack.
        await(() -> tabs.getChildCount() == BaseStickerPanel.defaultPanelClasses.size() + 1);
        Button pack = (Button) tabs.getChildAt(tabs.getChildCount() - 1);
        // The pack's tab is the last one and shows the pack id as its text.
        assertEquals("sticker_holdon", pack.getText().toString());
        pack.performClick();

        // the pack is not on the device yet: its store page opens, and its button downloads it
        await(() -> editor.findViewById(R.id.unlockStoreLayout) != null);
        // The store page's unlock control must lie within the window before it is tapped.
        assertTrue(StartLaunchTest.insideWindow(editor.findViewById(R.id.unlockStoreLayout)));
        editor.findViewById(R.id.unlockStoreLayout).performClick();
        HeaderGridView grid = editor.findViewById(R.id.sticker_gridView);
        // The grid fills with the pack's single sticker, matching stickerCount 1 and the one
        // picture in the zip.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // After the download, the store page is gone.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(StoreStickerDetailFragment.class.getName()));
        assertTrue(server.requests.contains("/sticker/holdon.zip"));

        EditorMediaScreens.layOut(grid);
        // Taps the first cell, at position 0 with id 0, once the grid is laid out.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        EditorMediaScreens.idle();
        BaseItem item = ItemManager.getInstance(editor).getSelectedItem();
        assertTrue(item instanceof StickerItem);
        // The sticker's path ends in a folder named after the pack id, holding the file from the
        // zip.
        assertTrue(((StickerItem) item).getPath().endsWith("sticker_holdon/holdon_01.png"));
    }
}
