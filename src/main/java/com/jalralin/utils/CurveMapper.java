/*
 * Maps a seek bar position in [0, rangeValue] to a displayed value and back, using two
 * straight-line segments that meet at midValue when the bar is at its halfway point. toDisplay and
 * toInternal undo each other up to rounding.
 */
package com.jalralin.utils;

public class CurveMapper {
    private float upperValue;
    private float midValue;
    private float lowerValue;
    private float rangeValue;

    public CurveMapper(float upperValue, float midValue, float lowerValue, float rangeValue) {
        this.upperValue = upperValue;
        this.midValue = midValue;
        this.lowerValue = lowerValue;
        this.rangeValue = rangeValue;
    }

    public float toDisplay(float seekBarValue) {
        float value = 0;
        // Clamps the position to [0, rangeValue]. With upper 100, mid 0, lower -100 and range 200,
        // position 50 is in the lower half and gives -100 + (100 / 100) * 50 = -50.
        seekBarValue = Math.min(rangeValue, Math.max(seekBarValue, 0));
        if (seekBarValue <= rangeValue / 2)
            value = lowerValue + (midValue - lowerValue) / (rangeValue / 2) * seekBarValue;
        else
            value = midValue + (upperValue - midValue) / (rangeValue / 2) * (seekBarValue - (rangeValue / 2));
        // Rounds to one decimal place, so 12.34 becomes 12.3.
        return Math.round(value * 10) * 0.1f;
    }

    public float toInternal(float displayValue) {
        float seekBarValue = 0;
        displayValue = Math.min(upperValue, Math.max(displayValue, lowerValue));
        if (displayValue <= midValue) {
            seekBarValue = (rangeValue / 2) * (displayValue - lowerValue) / (midValue - lowerValue);
            seekBarValue = Math.round(seekBarValue);
        } else {
            // Upper-half results are offset by rangeValue / 2. With the settings above, display
            // value 50 gives 100 * 50 / 100 = 50, then 100 + 50 = 150.
            seekBarValue = (rangeValue / 2) * (displayValue - midValue) / (upperValue - midValue);
            seekBarValue = (rangeValue / 2) + Math.round(seekBarValue);
        }
        return seekBarValue;
    }
}
