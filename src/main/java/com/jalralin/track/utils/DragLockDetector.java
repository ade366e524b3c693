/*
 * Damps drag deltas so that a drag snaps to the point where fixedDuration + delta is zero: near it
 * the correction -fixedDuration is returned, and later deltas come back as 0 until the drag leaves
 * the threshold or its accumulated motion exceeds maxOffset.
 */
package com.jalralin.track.utils;

/**
 * 阻尼滑动
 */
public class DragLockDetector {

	private final int threshold;
	private final int maxOffset;

	private float accumulated = 0;
	private boolean locked = false;
	private boolean released = true;

	public DragLockDetector(int threshold, int maxOffset) {
		this.threshold = threshold;
		this.maxOffset = maxOffset;
		reset();
	}

	public void reset() {
		accumulated = 0;
		// Starts locked but released, so deltas pass straight through while adding to accumulated,
		// until a move crosses the threshold.
		locked = true;
		released = true;
	}

	/**
	 * 过滤抖动时间上的阻尼滑动
	 *
	 * @param delta         偏移量
	 * @param fixedDuration 时长
	 * @return 返回过滤之后的偏移量
	 */
	public float filterDelta(float delta, float fixedDuration) {
		float newDelta = 0;
		if (!locked) {
			// Example: threshold 10, fixedDuration -6 and delta 2 give |-4| < 10, so 6 is returned
			// and the position lands exactly on the snap point.
			if (Math.abs(fixedDuration + delta) < threshold) {
				newDelta = -fixedDuration;
				accumulated = 0;
				locked = true;
				released = false;
			} else {
				released = true;
			}
		} else {
			accumulated += delta;
			if (Math.abs(fixedDuration + delta) > threshold) {
				locked = false;
			}
			if (Math.abs(accumulated) > maxOffset) {
				released = true;
			}
		}

		if (released) {
			newDelta = delta;
		}
		return newDelta;
	}
}
