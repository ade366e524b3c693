package unnamed;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** One FAQ page a tab; each page lists the questions of the tab's title. */
public class FaqPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;

    public FaqPagerAdapter(FragmentManager manager, String... titles) {
        // Only the page on screen is resumed; neighbours the pager keeps stay started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Called only for a position with no fragment yet; later visits reuse it.
        return FaqChildFragment.newInstance(titles[position]);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
