package com.jalralin.extractVideo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The timeline's thumbnails: only the parts of a clip not yet extracted are extracted again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorFrameRangeTest {

    @Test
    public void missingRangesAreTheGapsBetweenExtractedOnes() {
        RangeCache cache = new RangeCache(true);
        // Times are in microseconds, so 2_000_000 is 2 s. Ranges are kept per path and thumbnail
        // size. 0-2 s and 1-3 s merge into 0-3 s, which leaves the gaps 3-5 s and 6-8 s within 0-8
        // s.
        cache.addRange("/a.mp4", 0, 2_000_000L, 64, 64);
        cache.addRange("/a.mp4", 1_000_000L, 3_000_000L, 64, 64);
        cache.addRange("/a.mp4", 5_000_000L, 6_000_000L, 64, 64);

        List<RangeCache.TimeRange> gaps = cache.missingRanges("/a.mp4", 0, 8_000_000L, 64, 64);
        assertEquals(2, gaps.size());
        assertEquals(3_000_000L, gaps.get(0).start);
        assertEquals(5_000_000L, gaps.get(0).end);
        assertEquals(6_000_000L, gaps.get(1).start);
        assertEquals(8_000_000L, gaps.get(1).end);

        // another size of the same file has nothing extracted yet
        assertEquals(1, cache.missingRanges("/a.mp4", 0, 8_000_000L, 32, 32).size());
        // a gap under half a second is widened by half a second on each side
        cache.addRange("/a.mp4", 3_200_000L, 5_000_000L, 64, 64);
        // The remaining gap of 3.0-3.2 s is 0.2 s long. Widened by 0.5 s on each side, it becomes
        // 2.5-3.7 s.
        gaps = cache.missingRanges("/a.mp4", 0, 6_000_000L, 64, 64);
        assertEquals(2_500_000L, gaps.get(0).start);
        assertEquals(3_700_000L, gaps.get(0).end);
    }
}
