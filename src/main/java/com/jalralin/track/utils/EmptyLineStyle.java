/*
 * Style that returns null for both bounds and transform and keeps only TrackLineStyle's default
 * label placement.
 */
package com.jalralin.track.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.track.layouts.SliderParams;

public class EmptyLineStyle extends TrackLineStyle {

	@Override
	public RectF computeBounds(float w, float h, SliderParams params) {
		return null;
	}

	@Override
	public Matrix computeTransform(RectF bounds, SliderParams params) {
		return null;
	}
}
