package com.jalralin.instashot.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.instashot.data.MediaItem;
import com.welrolin.screenrecorder.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import unnamed.LabelEntry;

/** Adding music: a song of the device list is handed to the editor by its Use button. */
@RunWith(RobolectricTestRunner.class)
public class EditorMediaMusicTest {

    public static class Editor {
        LabelEntry music;

        @Subscribe
        public void onMusic(LabelEntry entry) {
            music = entry;
        }
    }

    @Test
    public void aListedSongIsHandedToTheEditor() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity host = controller.setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);
        LocalAudioFragment songs = new LocalAudioFragment();
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), songs).commitNow();

        // the loader's result: a header entry, then the songs
        songs.showFilterItems(Arrays.asList(new MediaItem(null, 101),
                new MediaItem("/sdcard/Music/a.mp3", 0), new MediaItem("/sdcard/Music/b.mp3", 0)));
        View root = host.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        assertEquals(2, songs.mRecyclerView.getAdapter().getItemCount());

        Editor editor = new Editor();
        EventBus.getDefault().register(editor);
        songs.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_use).performClick();
        EventBus.getDefault().unregister(editor);

        assertNotNull(editor.music);
        assertEquals("/sdcard/Music/b.mp3", editor.music.label);
        assertEquals(Color.parseColor("#F58826"), editor.music.index);
    }
}
