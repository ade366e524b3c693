/*
 * Drives a whole video save under Robolectric: a fake one-track clip is described, stored as the
 * pending project in AppPreferences, and saved by a real VideoProcessService bound to the result
 * screen. The test then waits for the result screen to show the output file's name, checks that
 * the written file holds at least the track's sample bytes, and checks that the stored project is
 * gone.
 */
package com.jalralin.instashot;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.TextView;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.service.VideoProcessService;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import static org.robolectric.Shadows.shadowOf;

/** The result screen follows the save process and names the file it wrote. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorSaveResultScreenTest {

    @Test
    public void resultScreenNamesTheSavedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir(null);
        File source = new File(dir, "clip.mp4");
        // A one-byte file gives the clip a real path; the track read from it is the one the
        // extractor shadow registers below.
        Files.write(source.toPath(), new byte[]{1});
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        // Registers a 640 by 360 AVC track of 2,000,000 microseconds with 200 sample bytes for
        // that path, which getVideoInfo then reports as readable (result 1).
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()), video, new byte[200]);
        VideoFileInfo info = new VideoFileInfo();
        assertEquals(1, VideoEditor.getVideoInfo(app, source.getPath(), info));
        MediaClipInfo clip = new MediaClipInfo();
        clip.setFileInfo(info);
        MediaInfo project = new MediaInfo();
        project.clipList = new ArrayList<>(Collections.singletonList(clip));
        project.audioClipList = new ArrayList<AudioClip>();
        project.totalDuration = clip.getDuration();
        project.width = 640;
        project.height = 360;
        project.outputPath = new File(dir, "Edited_1.mp4").getPath();
        project.tempAudioPath = new File(dir, ".tempAudio").getPath();
        AppPreferences.setVideoParams(app, project);

        VideoProcessService service = Robolectric.buildService(VideoProcessService.class).create().get();
        // Any bindService for VideoProcessService then receives this service instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VideoProcessService.class), service.onBind(new Intent()));
        Intent intent = new Intent(app, VideoResultActivity.class).putExtra("Key.Save.File.Path", project.outputPath);
        VideoResultActivity screen = Robolectric.buildActivity(VideoResultActivity.class, intent).setup().get();

        TextView name = screen.findViewById(R.id.result_file_name);
        // Polls at most 200 times, 25 ms apart (about 5 s), idling the main looper each time so
        // work posted to the main thread runs and can fill in the name.
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Edited_1.mp4", name.getText().toString());
        // 200 is the size of the sample data registered for the track.
        assertTrue(new File(project.outputPath).length() >= 200);
        // the save is over: its parameters are cleared
        assertEquals(null, AppPreferences.getLastMediaInfo(app));
    }
}
