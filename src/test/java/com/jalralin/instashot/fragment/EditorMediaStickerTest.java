package com.jalralin.instashot.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.data.DisplayInfo;
import com.jalralin.stickerutils.TwitterDownloadHelper;
import com.welrolin.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import unnamed.FragmentHelper;

/** Adding a sticker: an emoji tapped in the sticker screen lands on the video at the playhead. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMediaStickerTest {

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
        DisplayInfo.renderRect.set(0, 0, 720, 720);
        // the downloaded emoji set: one picture a folder, and the first smiley
        String dir = TwitterDownloadHelper.getTwitterEmojiDir(editor);
        for (String folder : TwitterDownloadHelper.emojiFolders) {
            png(new File(dir, folder + "/a.png"));
            try (FileWriter info = new FileWriter(new File(dir, folder + "/info.json"))) {
                info.write("[\"" + folder + "/a.png\"]");
            }
        }
        File smiley = new File(dir, "emoji_smileys/emoji_smileys_0001.png");
        png(smiley);

        FragmentHelper.addFragment(editor, StickerFragment.class, null, false);
        RecyclerView emoji = null;
        for (int i = 0; i < 200 && (emoji == null || emoji.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            emoji = editor.findViewById(R.id.emoji_list_view);
        }
        View root = emoji.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View first = emoji.findViewHolderForAdapterPosition(1).itemView;
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        emoji.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        emoji.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        BaseItem item = ItemManager.getInstance(editor).getSelectedItem();
        assertTrue(item instanceof StickerItem);
        assertTrue(((StickerItem) item).getPath().endsWith("emoji_smileys_0001.png"));
        assertEquals(1, ItemManager.getInstance(editor).getAuxItemCount());
    }
}
