/*
 * Fragment base that turns off swipe-back on create and tracks lifecycle flags for subclasses:
 * isAlive checks attachment and the host activity, and getVisible reports visibility.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

public class BaseFragment extends SwipeBackFragment {
    /**
     * True from onDetach until the next onAttach.
     */
    private boolean detached;
    /**
     * Only ever set to true here, so getVisible reports whether onSupportVisible has run since
     * construction.
     */
    private boolean visible;
    private boolean stopped = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        detached = false;
    }

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean isAlive() {
        // Delayed and async callbacks check this before touching views; EditFragment's ad
        // callbacks do this, for example.
        return !detached && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        visible = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        stopped = false;
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        stopped = true;
        super.onSaveInstanceState(outState);
    }
}
