/*
 * Builds an EditablePlayer with two clips, seeks into the second, lets the main looper play to the
 * end, then reorders and removes clips. At each step it checks the duration, position, clip index
 * or the last state reported to the listener.
 */
package com.jalralin.instashot.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/** The player's clock runs over the clips at their speeds and stops at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorPlayerTest {

    private static VideoClipProperty clip(long start, long end, float speed) {
        VideoClipProperty p = new VideoClipProperty();
        p.startTime = start;
        p.endTime = end;
        p.speed = speed;
        return p;
    }

    @Test
    public void seeksWithinClipsAndPlaysToTheEnd() {
        EditablePlayer player = new EditablePlayer(0, null);
        // The listener writes each state into this one-element array, so the test can read the
        // last one.
        int[] state = new int[1];
        player.setListener((s, error) -> state[0] = s);
        player.addClip(0, "/a.mp4", null, clip(0, 2_000_000L, 1f));
        player.addClip(1, "/b.mp4", null, clip(1_000_000L, 5_000_000L, 2f));
        // Each clip counts its trimmed span divided by its speed: 2 000 000 at speed 1, plus 4 000
        // 000 at speed 2 which adds 2 000 000, gives 4 000 000.
        assertEquals(4_000_000L, player.getDuration());

        player.seekTo(1, 500_000L, true);
        // Clip 1 starts at 2 000 000 on the timeline, so an offset of 500 000 lands at 2 500 000.
        assertEquals(2_500_000L, player.getCurrentPosition());
        assertEquals(1, player.getCurrentClipIndex());
        assertEquals(2, state[0]);

        player.start();
        // Three seconds of looper time is enough to play out the rest of the track.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(4, state[0]);
        assertEquals(4_000_000L, player.getCurrentPosition());

        // reordering the clips moves where each starts; removing one shortens the track
        player.moveClip(1, 0);
        // Both clips last 2 000 000, so the second slot starts there whatever the order; removing
        // one leaves 2 000 000.
        assertEquals(2_000_000L, player.getClipStart(1));
        player.removeClip(0);
        assertEquals(2_000_000L, player.getDuration());
    }
}
