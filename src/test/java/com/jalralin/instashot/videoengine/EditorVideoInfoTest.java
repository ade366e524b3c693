/*
 * Registers a path in ShadowMediaExtractor with one video track and one audio track.
 * VideoEditor.getVideoInfo fills a VideoFileInfo from that path, and the info is handed to a
 * MediaClip. The checks cover the return code 1 on success, width and height swapped by the
 * rotation, and a clip duration of the video's 2_000_000 rather than the shorter audio's
 * 1_900_000. A path with no registered tracks must give a negative return.
 */
package com.jalralin.instashot.videoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.robolectric.RuntimeEnvironment;

import com.jalralin.instashot.common.MediaClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** Opening a video: the engine reads the file's streams and the clip plays all of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorVideoInfoTest {

    @Test
    public void aShortVideoOpensAsAClipOfItsLength() {
        String path = "/sdcard/Movies/short.mp4";
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        video.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        // Set by its key string; this 90 is what produces the swapped dimensions checked below.
        video.setInteger("rotation-degrees", 90);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 1_900_000L);
        // Both tracks are keyed to the same DataSource, so the extractor sees one file with two
        // streams. The 64 bytes are each track's sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[64]);

        VideoFileInfo info = new VideoFileInfo();
        // A return of 1 means the file was read; only the sign is checked for the missing file at
        // the end.
        assertEquals(1, VideoEditor.getVideoInfo(RuntimeEnvironment.getApplication(), path, info));
        assertTrue(info.hasVideo() && info.hasAudio() && info.isValid());
        // shown upright: the 90 degree rotation swaps width and height
        assertEquals(720, info.getWidth());
        assertEquals(1280, info.getHeight());

        MediaClip clip = new MediaClip();
        clip.setFileInfo(info);
        // The clip takes the video track's length, not the audio's 1_900_000.
        assertEquals(2_000_000L, clip.getDuration());
        assertEquals(path, clip.getPath());

        // a file with no stream is refused
        assertTrue(VideoEditor.getVideoInfo(RuntimeEnvironment.getApplication(), "/sdcard/none.mp4", new VideoFileInfo()) < 0);
    }
}
