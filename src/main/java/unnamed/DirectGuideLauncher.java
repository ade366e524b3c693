package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a guide's settings screen at once, without the explaining page.
 */
public class DirectGuideLauncher {

    public void launch(Context context, GuideInfo guide) {
        if (guide == null || guide.intent == null) {
            return;
        }
        // Needed when context is no activity; the flag stays on the guide's intent afterwards.
        guide.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(guide.intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
