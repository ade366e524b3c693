package unnamed;

/**
 * A guide that is the same on every device, such as the battery optimization one.
 */
public class PermissionGuideItem extends GuideInfo {
    /**
     * Left null by the constructor; set it after the item is made.
     */
    public String key;

    public PermissionGuideItem(int guideType, String name) {
        super(guideType, name);
    }
}
