// Stand-in for SwipeBackFragment of the Fragmentation library (me.yokeyword), which no registry
// reachable here serves: an androidx Fragment that tells its subclass when it becomes visible;
// the swipe-to-go-back gesture itself is not offered.
package me.yokeyword.fragmentation_swipeback;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class SwipeBackFragment extends Fragment {
    private boolean swipeBackEnabled = true;

    /**
     * Only keeps the flag; the library toggles the swipe gesture.
     */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnabled = enable;
    }

    /** Called each time the fragment is shown to the user. */
    public void onSupportVisible() {
    }

    /** Called when the fragment is started again with new arguments. */
    public void onNewArguments(Bundle args) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onSupportVisible();
        }
    }

    /** A page shown again (a tab brought back with show()) is visible again too. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onSupportVisible();
        }
    }
}
