/*
 * Static helpers that decide whether a fragment is on screen for the user. A fragment counts only
 * when it is visible, holds the user-visible hint and implements VisibilityAware reporting true.
 * Other helpers apply that test to the fragments of a manager, an activity, a parent fragment or
 * the current ViewPager page.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FragmentVisibilityUtils {

    /**
     * @param fragment must implement VisibilityAware
     * @return true if the fragment is visible, has the user visible hint and reports itself visible
     */
    public static boolean isFragmentVisible(Fragment fragment) {
        return fragment != null && fragment.isVisible() && fragment.getUserVisibleHint()
                && (fragment instanceof VisibilityAware)
                && ((VisibilityAware) fragment).isVisibleToUser();
    }

    public static boolean hasVisibleFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            // Walks from the last fragment to the first and stops at the first visible one; a null
            // list or a list with no visible fragment gives false.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (isFragmentVisible(fragment)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasVisibleChildFragment(Fragment fragment) {
        // Only the parent's child fragment manager is searched, one level deep.
        return hasVisibleFragment(fragment.getChildFragmentManager());
    }

    public static boolean hasVisibleActivityFragment(FragmentActivity activity) {
        return hasVisibleFragment(activity.getSupportFragmentManager());
    }

    /**
     * Only the page at getCurrentItem is tested, using the fragment that the adapter's getItem
     * returns for it.
     */
    public static boolean hasVisiblePagerFragment(ViewPager pager) {
        if (pager == null) {
            return false;
        }
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return false;
        }
        int position = pager.getCurrentItem();
        Fragment fragment = null;
        // For any adapter other than the two fragment pager types, fragment stays null and the
        // result is false.
        if (adapter instanceof FragmentPagerAdapter) {
            fragment = ((FragmentPagerAdapter) adapter).getItem(position);
        } else if (adapter instanceof FragmentStatePagerAdapter) {
            fragment = ((FragmentStatePagerAdapter) adapter).getItem(position);
        }
        return isFragmentVisible(fragment);
    }
}
