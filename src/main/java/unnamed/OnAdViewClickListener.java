/*
 * Callback receiving the clicked ad view, its ad type and icon id.
 */
package unnamed;

import android.view.View;

public interface OnAdViewClickListener {
    public void onAdClick(View v, int adType, int iconId);
}
