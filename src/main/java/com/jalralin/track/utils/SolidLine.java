/*
 * Sets up a filled, partly transparent rectangle running from 0 to screenWidth across and from 6dp
 * to 51dp down, plus start and end times that callers set through the two setters.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.utils.MediaUtils;

public class SolidLine extends AbstractDenseLine {

	private final String tag = "RecordTrackLine";

	private final RectF area = new RectF();
	private final RectF hitArea = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Stored as given; no order between start and end is enforced here.
	 */
	private long startTime, endTime;

	private final float screenWidth;
	private final float bottomY;

	public SolidLine(Context context) {
		super(context);

		screenWidth = ScreenUtils.getMinScreenSize(context);
		bottomY = dpToPx(context, 51.0f);

		area.set(0, MediaUtils.dpToPx(context, 6.0f), screenWidth, bottomY);

		paint.setStyle(Paint.Style.FILL);
		// The leading B2 byte is the alpha, 178 of 255, so about 30% of what lies beneath shows
		// through.
		paint.setColor(Color.parseColor("#B2FA3F44"));
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
