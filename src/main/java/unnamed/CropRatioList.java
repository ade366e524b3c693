package unnamed;

import android.content.Context;

import com.jalralin.baseutils.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop screen's ratios, in list order. Entry 0 is the free crop (no ratio held).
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

    public static final Ratio[] RATIOS = {
            new Ratio(0, 0, "Free"), new Ratio(1, 1, "1:1"), new Ratio(4, 5, "4:5"),
            new Ratio(5, 4, "5:4"), new Ratio(3, 4, "3:4"), new Ratio(4, 3, "4:3"),
            new Ratio(2, 3, "2:3"), new Ratio(3, 2, "3:2"), new Ratio(9, 16, "9:16"),
            new Ratio(16, 9, "16:9"), new Ratio(1, 2, "1:2"), new Ratio(2, 1, "2:1")
    };

    private CropRatioList() {
    }

    /** One text row a ratio, for VideoCropAdapter. */
    public static List<CropRatioItem> createItems(Context context) {
        int width = DimensionUtils.dpToPx(context, 56);
        int height = DimensionUtils.dpToPx(context, 36);
        List<CropRatioItem> items = new ArrayList<>();
        for (Ratio ratio : RATIOS) {
            items.add(new CropRatioItem(1, ratio.label, 0, width, height));
        }
        return items;
    }
}
