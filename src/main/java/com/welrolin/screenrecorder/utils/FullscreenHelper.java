/*
 * Switches an activity's system bars between shown and hidden by setting window and decor-view
 * visibility flags. It records the requested state in visible and tells a SystemUiListener
 * afterwards. Each public entry point sets visible first, then applies flags through
 * applySystemUiFlags, then notifies. DeviceChecks decides which flags a device receives.
 */
package com.welrolin.screenrecorder.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class FullscreenHelper {

    private SystemUiListener listener;
    private Activity activity;
    private boolean visible = true;

    public FullscreenHelper(Activity activity) {
        this.activity = activity;
    }

    public void release() {
    }

    public void hideSystemUi() {
        hideSystemUi(false);
    }

    /**
     * dontNotify suppresses only the listener callback; the flags are applied either way.
     */
    public void hideSystemUi(boolean dontNotify) {
        visible = false;

        applySystemUiFlags(false);

        if (!dontNotify && listener != null)
            listener.onSystemUiChanged(false);
    }

    public void showSystemUi() {
        showSystemUi(false);
    }

    /**
     * dontAlterUi only records the state and notifies, leaving the window and decor flags as they
     * are.
     */
    public void showSystemUi(boolean dontAlterUi) {
        visible = true;

        if (!dontAlterUi)
            applySystemUiFlags(true);

        if (listener != null)
            listener.onSystemUiChanged(true);
    }

    /**
     * With every DeviceChecks test true and low-profile on the navigation side, hiding gives
     * 0x500|0x800|0x4 for visibility and 0x200|0x1|0x2 for navigation, 0xF07 combined. Showing
     * keeps only the layout bits, 0x700, or 0 when layout flags are unsupported.
     */
    private void applySystemUiFlags(boolean visible) {
        int visibilityFlags = 0;
        int navBarColorFlags = 0;
        if (DeviceChecks.supportsLayoutFlags()) {
            visibilityFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // 1280
            navBarColorFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION; // 512
        }

        if (!visible) {
            // Hide UI
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (DeviceChecks.hasNavigationLowProfile()) {
                navBarColorFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            } else {
                visibilityFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            navBarColorFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // 2
            if (DeviceChecks.supportsImmersiveMode())
                visibilityFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE; // 0x800
            if (DeviceChecks.supportsLayoutFlags())
                visibilityFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN; // 4
        } else {
            // Show UI
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (DeviceChecks.hasNavigationLowProfile()) {
                visibilityFlags |= View.SYSTEM_UI_FLAG_VISIBLE; // 0
            } else {
                visibilityFlags |= View.SYSTEM_UI_FLAG_VISIBLE; // 0
            }
        }

        int flags = visibilityFlags | navBarColorFlags;

        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public interface SystemUiListener {
        void onSystemUiChanged(boolean visible);
    }
}
