/*
 * Result of one render step: up to two frames, plus the timestamp in microseconds and the progress
 * they belong to.
 */
package unnamed;

public class RenderRequest {
    public FrameInput primaryFrame;
    public FrameInput secondaryFrame;
    public long timestamp;
    public float progress;
}
