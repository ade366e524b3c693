/*
 * Places the thumb at the bottom-left of the given bounds, inset by the thumb paddings and not
 * scaled; computeBounds gives null, so the bounds come from the caller.
 */
package com.jalralin.track.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.track.layouts.SliderParams;

/**
 * 底部对齐
 */
public class BottomAlignStyle extends TrackLineStyle {

	@Override
	public RectF computeBounds(float w, float h, SliderParams params) {
		return null;
	}

	@Override
	public Matrix computeTransform(RectF bounds, SliderParams params) {
		matrix.reset();
		float dx = bounds.left + params.thumbPaddings[0];
		// dy lifts a minSize-tall area off the bottom by the vertical padding, e.g. bottom 60,
		// minSize 12 and padding 4 give 44.
		float dy = bounds.bottom - params.minSize - params.thumbPaddings[1];
		matrix.postTranslate(dx, dy);
		return matrix;
	}

}
