/*
 * Sets up the drawing state for a dense-line decoration: an anti-aliased paint with a 1dp stroke,
 * two fixed colors, and a band running from 0 to screenWidth across and from 6dp down to 51dp. The
 * adapter passed in is stored alongside.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.layouts.TrackPanelAdapter;
import com.jalralin.utils.MediaUtils;

public class DenseLineDecoration extends AbstractDenseLine {

	private final String tag = "DenseLine";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private final float[] points = new float[4];

	private final int lineColor = Color.parseColor("#6E3DFF");
	private final int highlightColor = Color.parseColor("#D1C85D");

	private final TrackPanelAdapter panelAdapter;

	private final float screenWidth;
	private final float bottomY;
	private final float strokeWidth;
	private final float spacing;

	public DenseLineDecoration(Context context, TrackPanelAdapter adapter) {
		super(context);

		panelAdapter = adapter;
		screenWidth = ScreenUtils.getMinScreenSize(context);
		bottomY = dpToPx(context, 51.0f);
		strokeWidth = dpToPx(context, 1.0f);
		spacing = dpToPx(context, 1.0f);

		// The top edge comes from MediaUtils.dpToPx, while bottomY, the stroke width and the
		// spacing use the inherited dpToPx.
		bounds.set(0, MediaUtils.dpToPx(context, 6.0f), screenWidth, bottomY);
		paint.setStrokeWidth(strokeWidth);
	}

}
