/*
 * Lays out a thin strip set by the outline padding and heights, scales the middle thumb to fit
 * that strip and centers it vertically, and puts the label baseline on the strip's middle just
 * right of the thumb. computeTransform reuses the inherited matrix, so each call overwrites the
 * matrix returned by the one before.
 */
package com.jalralin.track.utils;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalralin.track.layouts.SliderParams;

/**
 * 中心对齐
 */
public class CenterAlignStyle extends TrackLineStyle {

	private final String styleName = "CenterAlign";

	@Override
	public RectF computeBounds(float w, float h, SliderParams params) {
		// Outline padding is read as [2] left, [0] top and [3] right; the strip height is
		// innerHeight plus outerHeight, and h plays no part.
		float x1 = params.outline.padding[2];
		float y1 = params.outline.padding[0];
		float x2 = w - params.outline.padding[3];
		float y2 = y1 + params.outline.innerHeight + params.outline.outerHeight;
		return new RectF(x1, y1, x2, y2);
	}

	@Override
	public Matrix computeTransform(RectF bounds, SliderParams params) {
		matrix.reset();
		Rect rect = params.thumbs[1].getBounds();
		float dw = bounds.width() - params.thumbPaddings[0] - params.thumbPaddings[2];
		// Math.max with 1 keeps the x scale positive when the paddings exceed the width. Example:
		// bounds 100 × 20, paddings 4 and a thumb of 18 × 27 give xScale 92 / 18 ≈ 5.1 and yScale
		// 20 / 27 ≈ 0.74, so the smaller 0.74 keeps the thumb inside both ways.
		float xScale = Math.max(1, dw) / rect.width();
		float yScale = bounds.height() / rect.height();
		float scale = Math.min(xScale, yScale);

		float dx = bounds.left + params.thumbPaddings[0];
		// Puts the scaled thumb's center on the strip's center line, then shifts it down by the
		// vertical thumb padding.
		float dy = bounds.bottom - bounds.height() / 2f - rect.height() * scale / 2 + params.thumbPaddings[1];
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);
		return matrix;
	}

	@Override
	public float[] computeLabelPoint(RectF bounds, SliderParams params, Paint textPaint) {
		float tw = 0;
		float th = 0;
		if (params.thumbs[1] != null) {
			Rect dstRect = params.thumbs[1].getBounds();
			tw = dstRect.width();
			th = dstRect.height();
		}

		// Subtracting half of descent plus ascent (ascent is negative) puts the text's visual
		// middle on the strip's center line; x skips the thumb's unscaled bounds width.
		float y = bounds.bottom - bounds.height() / 2f - (textPaint.descent() + textPaint.ascent()) / 2 + params.textPaddings[1];
		return new float[] { bounds.left + params.textPaddings[0] + tw, y };
	}
}
