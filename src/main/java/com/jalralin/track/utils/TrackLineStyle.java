/*
 * Base for slider-line layouts: subclasses compute the line's bounds from the view size and
 * params, and a thumb transform from those bounds. This class supplies a shared matrix and a
 * default label position beside the middle thumb.
 */
package com.jalralin.track.utils;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.jalralin.track.layouts.SliderParams;

/**
 * 滑块线一些布局风格
 */
public abstract class TrackLineStyle {

	/**
	 * One matrix per style instance; BottomAlignStyle and CenterAlignStyle reset and return it, so
	 * a returned matrix is overwritten by the next call and must be copied if kept.
	 */
	final Matrix matrix = new Matrix();

	private final Rect bounds = new Rect();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	TrackLineStyle() {
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
	}

	public abstract RectF computeBounds(float w, float h, SliderParams params);

	public abstract Matrix computeTransform(RectF bounds, SliderParams params);

	public float[] computeLabelPoint(RectF bounds, SliderParams params, Paint textPaint) {
		float tw = 0;
		float th = 0;
		Drawable drawable = params.thumbs[1];
		if (drawable != null) {
			Rect dstRect = params.thumbs[1].getBounds();
			tw = dstRect.width();
			th = dstRect.height();
		}

		// The baseline sits a gap of 5% of the text size, the vertical text padding and half the
		// middle thumb's height above bounds.bottom, and the (descent + ascent) / 2 term centers
		// the glyphs there. Example: textSize 20, padding 4 and thumb height 27 put the text
		// center 1 + 4 + 13.5 = 18.5 px above the bottom.
		float lineGap = params.textSize * 0.05f;
		float y = bounds.bottom - lineGap - params.textPaddings[1] - th / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		return new float[] { bounds.left + params.textPaddings[0] + tw, y };
	}
}
