/*
 * Unit checks, under Robolectric with a plain Application, for the clip model. They cover mapping
 * between progress and time, trimming and speed on a MediaClip, and track rows in
 * AudioClipManager. They also cover measuring a recorded WAV file, the canvas rectangle for a
 * ratio, and a draft round trip through JSON. Times are in microseconds throughout, so a file of
 * 10 seconds reads back as 10,000,000.
 */
package com.jalralin.instashot.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.jalralin.instashot.data.ClipManagerInfo;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.instashot.videoengine.VideoFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The rules the editor's clips rest on: time mapping, trim and speed, tracks, canvas, draft. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorClipRulesTest {

    /**
     * Builds a clip over a 1280×720 video file of the given length in seconds; only the path,
     * length, video flag and size are set on the file info.
     */
    private static MediaClip clipOf(double seconds) {
        VideoFileInfo info = new VideoFileInfo();
        info.setPath("/sdcard/a.mp4");
        info.setDuration(seconds);
        info.setHasVideo(true);
        info.setWidth(1280);
        info.setHeight(720);
        MediaClip clip = new MediaClip();
        clip.setFileInfo(info);
        return clip;
    }

    @Test
    public void timeMapsToProgressAndBackWithinTheRange() {
        // Progress 0.5 across 1,000,000 to 4,000,000 gives 1,000,000 + 0.5 × 3,000,000 =
        // 2,500,000, and the reverse call maps that time back to 0.5.
        assertEquals(2_500_000L, ClipTimeMapper.progressToTime(1_000_000L, 4_000_000L, 0.5f));
        assertEquals(0.5f, ClipTimeMapper.timeToProgress(2_500_000L, 1_000_000L, 4_000_000L), 1e-6);
        // outside the range it is held at the ends; an empty range maps to 0
        assertEquals(4_000_000L, ClipTimeMapper.progressToTime(1_000_000L, 4_000_000L, 1.5f));
        assertEquals(0f, ClipTimeMapper.timeToProgress(0L, 1_000_000L, 4_000_000L), 0);
        // Start and end are both 3 here, so the range is empty.
        assertEquals(0f, ClipTimeMapper.timeToProgress(5L, 3L, 3L), 0);
    }

    @Test
    public void trimAndSpeedGiveTheTimelineLength() {
        MediaClip clip = clipOf(10);
        assertEquals(10_000_000L, clip.getDuration());
        assertTrue(clip.trim(2_000_000L, 6_000_000L));
        assertEquals(4_000_000L, clip.getCutDuration());
        clip.setSpeed(2f);
        // The 4,000,000 cut played at speed 2 takes 4,000,000 / 2 = 2,000,000 on the timeline.
        assertEquals(2_000_000L, clip.getDuration());
        // a trim outside the file or an empty one is refused and changes nothing
        assertFalse(clip.trim(5_000_000L, 11_000_000L));
        assertFalse(clip.trim(3_000_000L, 3_000_000L));
        // After both refusals the start is still the 2,000,000 of the earlier trim.
        assertEquals(2_000_000L, clip.getStartTime());
        // the handles keep their order
        clip.updateCutStart(9_000_000L);
        // A start of 9,000,000 is asked for, past the end of 6,000,000, and the start is held at
        // the end instead.
        assertEquals(6_000_000L, clip.getStartTime());
    }

    @Test
    public void soundsTakeTheFirstFreeTrack() {
        AudioClipManager manager = new AudioClipManager();
        AudioClip a = sound(0, 5_000_000L);
        AudioClip b = sound(1_000_000L, 3_000_000L);
        AudioClip c = sound(6_000_000L, 1_000_000L);
        // a covers 0 to 5,000,000, b 1,000,000 to 4,000,000 and c 6,000,000 to 7,000,000; b
        // overlaps a and goes to row 1, while c starts after a ends and reuses row 0.
        manager.addAudio(a);
        manager.addAudio(b);
        manager.addAudio(c);
        assertEquals(0, a.row);
        assertEquals(1, b.row);
        assertEquals(0, c.row);
        // At 2,000,000 both a and b are sounding.
        assertEquals(2, manager.getClipsAt(2_000_000L).size());
        manager.removeClip(a);
        // With a gone, 4,500,000 falls after b's end at 4,000,000 and before c's start at
        // 6,000,000.
        assertEquals(0, manager.getClipsAt(4_500_000L).size());
    }

    @Test
    public void aRecordedVoiceIsMeasuredFromItsFile() throws Exception {
        java.io.File wav = java.io.File.createTempFile("voice", ".wav");
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(wav, "rw")) {
            // The file is laid out in full first, with 44 bytes of header space plus SAMPLE_RATE ×
            // 2 data bytes, and then the header is written over its start; the test expects that
            // data length to measure as one second, or 1,000,000 microseconds.
            out.write(new byte[44 + AudioRecorder.SAMPLE_RATE * 2]);
            AudioRecorder.writeWavHeader(out, AudioRecorder.SAMPLE_RATE * 2);
        }
        com.jalralin.instashot.videoengine.RecordInfo info = AudioRecorderTask.getAudioInfo(null, wav.getPath());
        assertEquals(1_000_000.0, info.getDuration(), 1);
        // A path that does not exist gives null rather than an exception.
        assertNull(AudioRecorderTask.getAudioInfo(null, wav.getPath() + ".gone"));
    }

    private static AudioClip sound(long start, long length) {
        AudioClip clip = new AudioClip();
        clip.startTime = start;
        // The helper passes the length as cutEnd.
        clip.cutEnd = length;
        return clip;
    }

    @Test
    public void canvasGivesTheLargestCentredRectOfARatio() {
        ClipManager canvas = new ClipManager();
        canvas.setSize(1000, 800);
        // At 16:9 the full width of 1000 gives a height of 562.5, centred from 118.75 to 681.25,
        // which the rectangle holds as 118 and 681.
        assertEquals(new Rect(0, 118, 1000, 681), canvas.getRectForRatio(16f / 9f));
        // At 1:1 the height of 800 is the limit, so an 800-wide square is centred with 100 on each
        // side.
        assertEquals(new Rect(100, 0, 900, 800), canvas.getRectForRatio(1f));
    }

    @Test
    public void draftOfTheVideoTrackReadsBack() {
        MediaClip clip = clipOf(8);
        clip.trim(1_000_000L, 5_000_000L);
        clip.setSpeed(0.5f);
        ClipManagerInfo info = new ClipManagerInfo();
        // An 8-second clip trimmed to 1–5 seconds is 4,000,000 long; at speed 0.5 it takes
        // 8,000,000 on the timeline, which is stored as the total.
        info.speed = 0.5;
        info.totalDuration = clip.getDuration();
        info.mediaClipInfos = Collections.<MediaClipInfo>singletonList(clip.toClipInfo());

        // The draft is serialised and parsed back, and a new MediaClip is built from the restored
        // clip info, so the trim, path and speed must all survive the JSON.
        ClipManagerInfo back = ClipManagerInfo.fromJson(info.toJson());
        MediaClip restored = new MediaClip(back.mediaClipInfos.get(0));
        assertEquals(8_000_000L, back.totalDuration);
        assertEquals(1_000_000L, restored.getStartTime());
        assertEquals(5_000_000L, restored.getEndTime());
        assertEquals("/sdcard/a.mp4", restored.getPath());
        assertEquals(8_000_000L, restored.getDuration());
        // Text that is not valid JSON gives null.
        assertNull(ClipManagerInfo.fromJson("{not json"));
    }
}
