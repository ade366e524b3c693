/*
 * Every overload reduces to the FragmentManager one or to isBackHandled, which asks a fragment
 * only when it is non-null, visible and a BackHandler. The ViewPager overload asks just the
 * current page and never pops a back stack.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Hands a back press down to the fragments that show: the newest visible BackHandler first,
 * else the manager's back stack.
 */
public final class BackHandlerHelper {

    private BackHandlerHelper() {
    }

    public static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // Walked from the end so the most recently added fragment is asked first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (isBackHandled(fragments.get(i))) {
                return true;
            }
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // The pop is asynchronous, but the press counts as handled at once.
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    /** The pager's current page is asked. */
    public static boolean handleBackPress(ViewPager viewPager) {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // An absent pager, an absent adapter or an empty adapter leaves the press unhandled.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        // instantiateItem is used to get the page object at the current position.
        Object page = adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        return page instanceof Fragment && isBackHandled((Fragment) page);
    }

    public static boolean isBackHandled(Fragment fragment) {
        return fragment != null && fragment.isVisible() && fragment instanceof BackHandler
                && ((BackHandler) fragment).onBackPressed();
    }
}
