/*
 * Saves a one-clip project with HwVideoSaveTask and checks the result code, the last progress
 * value and the size of the output file. The source file exists on disk, but its video and audio
 * tracks are registered with ShadowMediaExtractor. The engine reads the file's info, a project is
 * built around one clip and its sound, and the save runs on the test thread. A second run after
 * the source is deleted must return an error code.
 */
package com.jalralin.instashot.saver;

import android.content.Context;
import android.media.MediaFormat;

import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A save: the clips' frames and sound go through the engine and the device's muxer to a file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorSaveVideoTest {

    @Test
    public void aClipIsSavedToTheOutputFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getExternalFilesDir(null);
        File source = new File(dir, "short.mp4");
        // The file must exist on disk, while its tracks come from ShadowMediaExtractor, which
        // serves them by path.
        Files.write(source.toPath(), new byte[]{1});
        byte[] frames = new byte[300];
        byte[] sound = new byte[100];
        // The frames hold a running byte pattern that wraps past 127, so the data is not all
        // zeros.
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (byte) i;
        }
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()), video, frames);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()), audio, sound);

        VideoFileInfo info = new VideoFileInfo();
        // The engine reads the two registered tracks into info and returns 1 for this file.
        assertEquals(1, VideoEditor.getVideoInfo(context, source.getPath(), info));
        MediaClipInfo clip = new MediaClipInfo();
        clip.setFileInfo(info);
        AudioClip clipSound = new AudioClip();
        clipSound.path = source.getPath();
        // The clip's sound comes from the same file and runs up to the clip's end time.
        clipSound.cutEnd = clip.getEndTime();
        MediaInfo project = new MediaInfo();
        project.clipList = new ArrayList<>(Collections.singletonList(clip));
        project.audioClipList = new ArrayList<>(Collections.singletonList(clipSound));
        // The project's length follows its one clip, and its size matches the 640x360 video track.
        project.totalDuration = clip.getDuration();
        project.width = 640;
        project.height = 360;
        project.outputPath = new File(dir, "saved.mp4").getPath();
        // The temporary audio goes next to the output, in the app's external files directory.
        project.tempAudioPath = new File(dir, ".tempAudio").getPath();

        // -1 in both slots means no callback has arrived yet, so a missing call fails the asserts.
        final int[] result = {-1, -1};
        HwVideoSaveTask task = new HwVideoSaveTask(context, new SaveCallback() {
            @Override
            public void onSaveStart() {
            }

            @Override
            public void onProgress(int max, int progress) {
                result[1] = progress;
            }

            @Override
            public void onSaveFinished(int code) {
                result[0] = code;
            }
        });
        // Runs the background step and then its completion on the test thread, one after the
        // other, so no async scheduling is needed.
        task.onPostExecute(task.encodeInBackground(project));

        assertEquals(0, result[0]);
        // encoding is 0-95 percent, muxing 95-100
        assertTrue(result[1] >= 95);
        File saved = new File(project.outputPath);
        assertTrue(saved.exists());
        // the muxer got the clip's video and its sound
        assertTrue(saved.length() >= frames.length + sound.length);

        // a clip whose file is gone is not saved
        source.delete();
        // The same project now yields 6403 from encodeInBackground.
        assertEquals(6403, (int) new HwVideoSaveTask(context, null).encodeInBackground(project));
    }
}
