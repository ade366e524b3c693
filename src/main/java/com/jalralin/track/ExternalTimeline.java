package com.jalralin.track;

/**
 * A second timeline scrolled together with the clip timeline (TimelineSeekBar): it is told of
 * the seek bar's scrolls and touches, and says whether it may scroll itself.
 */
public interface ExternalTimeline {
    boolean isScrollable();

    boolean isScrollIdle();

    /**
     * Called with each scroll step of the seek bar.
     */
    void onTimelineScrolled(int dx, int dy);

    void stopScroll();

    void cancelTouch();
}
