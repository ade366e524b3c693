package unnamed;

import android.content.Context;

import com.jalralin.baseutils.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop screen's ratios, in the order of AspectRatios (the ratio list's): entry 0 is the free
 * crop (no ratio held), the others width:height.
 */
public final class CropRatioList {

    public static final class Ratio {
        public final int width;
        public final int height;
        public final String label;

        Ratio(int width, int height, String label) {
            this.width = width;
            this.height = height;
            this.label = label;
        }
    }

    /**
     * Same length and order as AspectRatios.ratios, so a list position is also an index there.
     */
    public static final Ratio[] RATIOS = new Ratio[AspectRatios.ratios.length];

    static {
        for (int i = 0; i < RATIOS.length; i++) {
            AspectRatio ratio = AspectRatios.ratios[i];
            // Entry 0 ignores its AspectRatio and holds 0:0, which users must not divide by.
            RATIOS[i] = i == 0 ? new Ratio(0, 0, "Free")
                    : new Ratio(ratio.ratioWidth, ratio.ratioHeight, ratio.name);
        }
    }

    private CropRatioList() {
    }

    /** One text row a ratio, for VideoCropAdapter. */
    public static List<CropRatioItem> createItems(Context context) {
        // Every row is 56x36 dp, turned into pixels once for all rows.
        int width = DimensionUtils.dpToPx(context, 56);
        int height = DimensionUtils.dpToPx(context, 36);
        List<CropRatioItem> items = new ArrayList<>();
        for (Ratio ratio : RATIOS) {
            items.add(new CropRatioItem(1, ratio.label, 0, width, height));
        }
        return items;
    }
}
