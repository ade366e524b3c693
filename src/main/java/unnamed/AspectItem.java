/*
 * Describes one crop aspect option for a multi-type list adapter, with icon, ratio, label, pixel
 * size and item type exposed through getters. getRatioLabel maps a width-over-height ratio back to
 * a text label.
 */
package unnamed;

import androidx.annotation.DrawableRes;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class AspectItem implements MultiItemEntity {


    @DrawableRes
    private int iconRes ;
    private float ratio ;
    private String label;
    private int width;
    private int height;
    /**
     * Returned by getItemType so the adapter can pick a layout for each entry.
     */
    private int itemType ;

    public int getIconRes() {
        return iconRes;
    }

    public float getRatio() {
        return ratio;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Compares against each known ratio with a 0.001 tolerance to absorb float rounding, checking
     * in order and returning the first match; for example 1080/1350 = 0.8 gives "4:5".
     */
    public static String getRatioLabel(float ratio){
        if (Math.abs(ratio - 1.0f) < 0.001f){
            return "1:1";
        }
        else if (Math.abs(ratio - 0.8f) < 0.001f){
            return "4:5";
        }
        else if (Math.abs(ratio - (16.0f/9.0f)) < 0.001f){
            return "16:9";
        }
        else if (Math.abs(ratio - (9.0f/16.0f)) < 0.001f){
            return "9:16";
        }
        else if (Math.abs(ratio - 0.75f) < 0.001f){
            return "3:4";
        }
        else if (Math.abs(ratio - (4.0f/3.0f)) < 0.001f){
            return "4:3";
        }
        else if (Math.abs(ratio - (2.0f/3.0f)) < 0.001f){
            return "2:3";
        }
        else if (Math.abs(ratio - 1.5f) < 0.001f){
            return "3:2";
        }
        else if (Math.abs(ratio - 2.0f) < 0.001f){
            return "2:1";
        }
        else if (Math.abs(ratio - (1.0f/2.0f)) < 0.001f){
            return "1:2";
        }
        else if (Math.abs(ratio - 2.7f) < 0.001f){
            return "820:312";
        }
        // Any ratio outside every listed tolerance, including zero, negative values or NaN, yields
        // an empty string.
        return "";
    }
}
