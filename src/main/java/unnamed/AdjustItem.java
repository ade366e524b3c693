/*
 * Builds the ordered list of image adjustment tools shown to the user, each pairing a string
 * resource for its title with a drawable for its icon. The list is rebuilt on every call, and one
 * entry depends on a remote setting read through the given context.
 */
package unnamed;

import android.content.Context;

import com.jalralin.instashot.R;
import com.jalralin.utils.CloudSettings;

import java.util.ArrayList;
import java.util.List;

public class AdjustItem {

    public int titleRes;
    public int iconRes;

    public AdjustItem(int titleRes, int iconRes){
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    /**
     * The order of the adds is the display order, and the context is used only for the grain
     * check.
     */
    public static List<AdjustItem> getAdjustItems(Context context){
        List<AdjustItem> adjustItems = new ArrayList<>();
        adjustItems.add(new AdjustItem(R.string.lightness, R.drawable.icon_lightness));
        adjustItems.add(new AdjustItem(R.string.contrast, R.drawable.icon_contrast));
        adjustItems.add(new AdjustItem(R.string.warmth, R.drawable.icon_warmth));
        adjustItems.add(new AdjustItem(R.string.tint, R.drawable.icon_color));
        adjustItems.add(new AdjustItem(R.string.saturation, R.drawable.icon_saturation));
        adjustItems.add(new AdjustItem(R.string.fade, R.drawable.icon_fade));
        adjustItems.add(new AdjustItem(R.string.highlight, R.drawable.icon_highlight));
        adjustItems.add(new AdjustItem(R.string.shadow, R.drawable.icon_shadows));
        adjustItems.add(new AdjustItem(R.string.color, R.drawable.icon_tint));
        adjustItems.add(new AdjustItem(R.string.hue, R.drawable.icon_hue));
        adjustItems.add(new AdjustItem(R.string.vignette, R.drawable.icon_vignette));
        adjustItems.add(new AdjustItem(R.string.sharpen, R.drawable.icon_sharpen));

        // Grain is appended last and only when CloudSettings does not block it, so the list has
        // twelve or thirteen entries.
        if (!CloudSettings.isGrainFilterBlocked(context)){
            adjustItems.add(new AdjustItem(R.string.grain, R.drawable.icon_grain));
        }
        return adjustItems;
    }
}
