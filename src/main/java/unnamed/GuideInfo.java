package unnamed;

import android.content.Intent;

/**
 * One permission guide: the settings screen to open and the layout that explains it.
 * guideType is 0 for the overlay, 1 for the protect and 2 for the auto-start guide.
 */
public class GuideInfo {
    public String category;
    public int guideType;
    public String name;
    public Intent intent;
    /**
     * -1 means no layout; GuideLauncher then opens the settings screen directly.
     */
    public int layoutId = -1;
    public boolean isCommonGuide;
    public boolean skipDirectLaunch;
    public String packageName;

    public GuideInfo(int guideType, String name) {
        this.guideType = guideType;
        this.name = name;
    }
}
