/*
 * Checks the repair marker of a recording: constructing a TrackInfo for a video puts a hidden .rec
 * file in the same folder, and finish removes it once samples have been written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
// the program's own application class is not in the build yet
@Config(application = android.app.Application.class)
public class RecorderRecordFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordFileStandsBesideAVideoOnlyWhileItIsWritten() throws Exception {
        File video = new File(folder.getRoot(), "20240102_030405.mp4");
        String record = RecordPathUtils.getRecordPath(video.getPath());
        // The marker name is the video's base name with a leading dot and .rec in place of .mp4,
        // e.g. 20240102_030405.mp4 gives .20240102_030405.rec beside it.
        assertEquals(new File(folder.getRoot(), ".20240102_030405.rec").getPath(), record);

        TrackInfo track = new TrackInfo(video.getPath());
        assertTrue("a recording in progress is marked", new File(record).exists());
        track.setFormat(MediaFormat.createVideoFormat("video/avc", 720, 1280));
        track.writeSample(true, 1000, 0, true);
        track.writeSample(true, 800, 33000, false);
        // 33000 is the third argument of the second writeSample, following a first sample at 0.
        assertEquals(33000, track.getVideoDurationUs());

        track.finish();
        assertFalse("a finished recording needs no repair", new File(record).exists());
    }
}
