package com.jalralin.instashot.fragment.video;

import static com.jalralin.instashot.fragment.video.EditorMediaScreens.click;
import static com.jalralin.instashot.fragment.video.EditorMediaScreens.idle;
import static com.jalralin.instashot.fragment.video.EditorMediaScreens.open;
import static com.jalralin.instashot.fragment.video.EditorMediaScreens.openEditorOnAClip;
import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.welrolin.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Sounds on the video: the sound of another video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMediaAudioTest {

    private static void waitForClips(AppCompatActivity editor, int count) throws Exception {
        for (int i = 0; i < 200 && AudioClipManager.getInstance(editor).getClipCount() < count; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(count, AudioClipManager.getInstance(editor).getClipCount());
    }

    @Test
    public void theSoundOfAVideoIsTakenAsAClip() throws Exception {
        AppCompatActivity editor = openEditorOnAClip();
        String path = new File(editor.getCacheDir(), "other.mp4").getPath();
        new File(path).createNewFile();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setLong(MediaFormat.KEY_DURATION, 3_000_000L);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 3_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[64]);

        Bundle args = new Bundle();
        args.putParcelable("Key.Selected.Uri", Uri.fromFile(new File(path)));
        open(editor, VideoAudioCutFragment.class, args);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            idle();
        }
        click(editor, R.id.btn_apply);
        waitForClips(editor, 1);
        AudioClip sound = AudioClipManager.getInstance(editor).getClips().get(0);
        assertEquals(path, sound.path);
        assertEquals(3_000_000L, sound.cutEnd - sound.cutStart);
    }
}
