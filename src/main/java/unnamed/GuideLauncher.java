package unnamed;

import android.content.Context;
import android.content.Intent;

import com.cylalor.permissionguide.PermissionGuideManager;
import com.cylalor.permissionguide.activity.PermissionGuideActivity;

/**
 * Shows the first guide there is, protect before auto-start before overlay: a guide with a
 * layout opens PermissionGuideActivity, one without opens its settings screen directly.
 */
public class GuideLauncher {
    private final Context context;
    private final GuideInfo[] guides;

    public GuideLauncher(Context context, GuideInfo autoStartGuide, GuideInfo protectGuide, GuideInfo overlayGuide) {
        this.context = context;
        // Kept in show order, not constructor order: protect, auto-start, overlay.
        this.guides = new GuideInfo[]{protectGuide, autoStartGuide, overlayGuide};
    }

    public void show() {
        for (GuideInfo guide : guides) {
            // Missing guides are skipped; with all three null nothing is shown.
            if (guide == null) {
                continue;
            }
            if (guide.layoutId == -1) {
                new DirectGuideLauncher().launch(context, guide);
                return;
            }
            // The guide reaches the activity through the manager, not through the intent.
            PermissionGuideManager.getInstance().activeGuide = guide;
            Intent intent = new Intent(context, PermissionGuideActivity.class);
            // context need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
    }
}
