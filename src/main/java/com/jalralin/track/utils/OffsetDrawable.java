/*
 * Wraps another drawable, passing bounds, hotspot bounds, alpha and color filter on to it and
 * reporting its intrinsic size and opacity, then draws it centered vertically on the whole canvas
 * and lifted by offset pixels. With a null inner drawable nothing is drawn, sizes are 0 and
 * opacity is 0.
 */
package com.jalralin.track.utils;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 增加偏移量的drawable
 */
public class OffsetDrawable extends Drawable {

	private final Drawable drawable;
	private final int offset;

	public OffsetDrawable(Drawable drawable, int offset) {
		this.drawable = drawable;
		this.offset = offset;
	}

	@Override
	public void setBounds(@NonNull Rect bounds) {
		// 这里bounds由外面控制，并且offset也要由外面控制
		super.setBounds(bounds);
		if (drawable != null) {
			drawable.setBounds(bounds);
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		if (drawable != null) {
			drawable.setBounds(left, top, right, bottom);
		}
	}

	@Override
	public void setHotspotBounds(int left, int top, int right, int bottom) {
		super.setHotspotBounds(left, top, right, bottom);
		// The inner setHotspotBounds call is made only on API 21 (Lollipop) and later.
		if (drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			drawable.setHotspotBounds(left, top, right, bottom);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable != null ? drawable.getIntrinsicWidth() : 0;
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable != null ? drawable.getIntrinsicHeight() : 0;
	}

	@Override
	public void setAlpha(int alpha) {
		if (drawable == null) {
			return;
		}
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		if (drawable == null) {
			return;
		}
		drawable.setColorFilter(colorFilter);
	}

	@Override
	@SuppressLint("WrongConstant")
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN, not one of the opacity constants lint expects, which the
		// suppression covers.
		return drawable != null ? drawable.getOpacity() : 0;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		if (drawable != null) {
			// Centering uses the canvas height, not this drawable's bounds, with integer halves.
			// Example: canvas height 100, intrinsic height 41 and offset 5 give h2 50, dh2 20 and
			// a shift of 25 px down; a larger offset moves the drawable up.
			int h2 = canvas.getHeight() / 2;
			int dh2 = drawable.getIntrinsicHeight() / 2;
			// save and restore keep the translation from reaching later drawing on the same
			// canvas.
			canvas.save();
			canvas.translate(0, h2 - dh2 - offset);
			drawable.draw(canvas);
			canvas.restore();
		}
	}
}
