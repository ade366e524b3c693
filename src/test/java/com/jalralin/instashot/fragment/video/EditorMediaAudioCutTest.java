package com.jalralin.instashot.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.welrolin.screenrecorder.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ClipPosition;

/** Cutting a sound: the panel's bars set its start and end, apply hands the cut to the editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorMediaAudioCutTest {

    public static class Editor {
        ClipPosition edited;

        @Subscribe
        public void onAudioChanged(ClipPosition position) {
            edited = position;
        }
    }

    @Test
    public void theCutPartOfASoundIsHandedOnWhenApplied() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity host = controller.setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);

        AudioClipManager sounds = AudioClipManager.getInstance(host);
        sounds.clearClips();
        AudioClip voice = new AudioClip();
        voice.path = "/sdcard/Music/voice.wav";
        voice.duration = 4_000_000L;
        voice.sourceEnd = 4_000_000L;
        voice.cutEnd = 4_000_000L;
        voice.volume = 1f;
        sounds.addAudio(voice);

        Editor editor = new Editor();
        EventBus.getDefault().register(editor);
        AudioEditFragment panel = new AudioEditFragment();
        Bundle args = new Bundle();
        args.putInt("Key.Selected.Audio.Index", 0);
        panel.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), panel).commitNow();

        panel.onProgressChanged((SeekBar) host.findViewById(R.id.audio_edit_start_seekbar), 250, true);
        panel.onProgressChanged((SeekBar) host.findViewById(R.id.audio_edit_end_seekbar), 750, true);
        host.findViewById(R.id.btn_apply).performClick();
        EventBus.getDefault().unregister(editor);

        assertNotNull(editor.edited);
        assertEquals(0, editor.edited.position);
        assertEquals(1_000_000L, editor.edited.clip.cutStart);
        assertEquals(3_000_000L, editor.edited.clip.cutEnd);
        // the sound itself changes only when the editor takes the cut
        assertEquals(0L, sounds.getClip(0).cutStart);
        // and the panel closes
        host.getSupportFragmentManager().executePendingTransactions();
        assertFalse(panel.isAdded());
    }
}
