package unnamed;

import java.util.Locale;

/**
 * Names a width / height ratio: "w:h" when it is one of the crop list's ratios, else the number.
 */
public final class RatioFormatter {

    private RatioFormatter() {
    }

    public static String format(float ratio) {
        // Starts at 1, so the list's first entry is never matched.
        for (int i = 1; i < CropRatioList.RATIOS.length; i++) {
            CropRatioList.Ratio r = CropRatioList.RATIOS[i];
            // The 0.01 tolerance absorbs float rounding of width / height.
            if (Math.abs(r.width / (float) r.height - ratio) < 0.01f) {
                return r.width + ":" + r.height;
            }
        }
        // Always with a dot and two decimals, e.g. 2.3333 -> "2.33".
        return String.format(Locale.ENGLISH, "%.2f", ratio);
    }
}
