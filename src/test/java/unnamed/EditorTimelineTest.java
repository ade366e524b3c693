package unnamed;

import static org.junit.Assert.assertEquals;

import com.jalralin.instashot.videoengine.VideoClip;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Timeline layout: items take the first track with room, and are cut short before the next. */
public class EditorTimelineTest {

    /**
     * The length goes in as cutEnd. The test reads the end back only through getEndTime.
     */
    private static VideoClip item(long start, long length) {
        VideoClip clip = new VideoClip();
        clip.startTime = start;
        clip.cutEnd = length;
        return clip;
    }

    @Test
    public void itemsTakeTheFirstTrackWithRoom() {
        final List<VideoClip> all = new ArrayList<>();
        TimelineClipProvider<VideoClip> provider = new TimelineClipProvider<>(50_000L, 3);
        // Only indexOf, getDuration and getClips answer. The other members give null, zero or
        // false.
        provider.setDataSource(new ClipSource() {
            public VideoClip getClipAt(int position) { return null; }
            public boolean canPlaceClip(VideoClip clip) { return false; }
            public int indexOf(VideoClip clip) { return all.indexOf(clip); }
            public VideoClip getCurrentClip() { return null; }
            public long getDuration() { return 10_000_000L; }
            public int getClipCount() { return 0; }
            public long getRowLength(int row) { return 0; }
            public List<? extends VideoClip> getClips() { return all; }
        });
        VideoClip a = item(0, 5_000_000L);
        VideoClip b = item(2_000_000L, 2_000_000L);
        VideoClip c = item(6_000_000L, 2_000_000L);
        VideoClip d = item(3_000_000L, 4_000_000L);
        // Each item joins the list before the provider places it, so indexOf and getClips already
        // see it.
        for (VideoClip clip : new VideoClip[]{a, b, c, d}) {
            all.add(clip);
            provider.addClip(clip);
        }
        // a spans 0 to 5,000,000 and b spans 2,000,000 to 4,000,000, so b overlaps a and drops to
        // row 1. c starts at 6,000,000, after a ends, so it fits on row 0 as that row's second
        // item.
        assertEquals(0, a.row);
        assertEquals(1, b.row);
        assertEquals(0, c.row);
        assertEquals(1, c.column);
        // d starts inside a and b: a third track, which is the last one allowed
        assertEquals(2, d.row);
        assertEquals(3, provider.getRowCount());

        // lengthening a item is cut back to end where the next one on its track starts
        a.cutEnd = 8_000_000L;
        provider.changeClip(a);
        // c starts at 6,000,000 on row 0, so a's new end of 8,000,000 is cut back to there.
        assertEquals(6_000_000L, a.getEndTime());
    }
}
