package unnamed;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the crop screen's ratio list (VideoCropAdapter): its kind (1 text, 2 icon, 3 icon
 * with text), label, icon and its size in pixels.
 */
public class CropRatioItem implements MultiItemEntity {
    private final int itemType;
    private final String text;
    private final int imageRes;
    private final int width;
    private final int height;

    /**
     * itemType picks the row layout (1 text, 2 icon, 3 icon with text); width and height are
     * pixels, not dp.
     */
    public CropRatioItem(int itemType, String text, int imageRes, int width, int height) {
        this.itemType = itemType;
        this.text = text;
        this.imageRes = imageRes;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getText() {
        return text;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
