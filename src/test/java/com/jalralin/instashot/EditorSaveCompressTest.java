package com.jalralin.instashot;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Compress: the chosen size and bitrate become the save's parameters, the result screen runs it. */
@RunWith(RobolectricTestRunner.class)
public class EditorSaveCompressTest {

    @Test
    public void compressSetsUpTheSaveAndOpensTheResultScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the clip and sound lists are the app's one lists: they start empty in each test
        MediaClipManager.getInstance(app).clearClips();
        AudioClipManager.getInstance(app).clearClips();
        File source = new File(app.getExternalFilesDir(null), "big.mp4");
        Files.write(source.toPath(), new byte[]{1});
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        video.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()), video, new byte[200]);
        VideoFileInfo info = new VideoFileInfo();
        assertEquals(1, VideoEditor.getVideoInfo(app, source.getPath(), info));

        Intent intent = new Intent(app, VideoCompressActivity.class).putExtra("i1L7YwZA", info);
        File saveFolder = new File(AppPreferences.getSaveFolder(app));
        saveFolder.mkdirs();
        ShadowStatFs.registerStats(saveFolder, 100000, 50000, 50000);
        VideoCompressActivity screen = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();
        screen.findViewById(R.id.compress_start).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(VideoResultActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("Key.Save.File.Path");
        assertTrue(new File(path).getName().startsWith("Compressed_"));
        MediaInfo params = AppPreferences.getLastMediaInfo(app);
        assertEquals(path, params.outputPath);
        assertEquals(1, params.clipList.size());
        assertEquals(0, params.width % 2);
    }
}
