/*
 * Recolors a progress bar's indeterminate drawable or a seek bar, choosing between the tint-list
 * API and a color filter by VersionUtils checks.
 */
package com.jalralin.baseutils.utils;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;

public class TintUtils {
    /**
     * progressBar must not be null; the first branch sets a tint list and mode on the view, the
     * other filters the indeterminate drawable when there is one.
     */
    public static void tintProgressBar(ProgressBar progressBar, int color) {
        if (VersionUtils.isAtLeastLollipop()) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
        } else {
            if (progressBar.getIndeterminateDrawable() != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void tintSeekBar(AbsSeekBar seekBar, int color) {
        if (seekBar != null) {
            // The first branch tints only the thumb; the other filters the whole progress drawable
            // with SRC_ATOP, drawing the color over existing pixels and keeping their alpha. A
            // null seekBar does nothing.
            if (VersionUtils.isAtLeastLollipopTint()) {
                Drawable thumb = seekBar.getThumb();
                if (thumb != null) {
                    thumb.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else {
                if (seekBar.getProgressDrawable() != null) {
                    seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }
}
