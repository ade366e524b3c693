/*
 * Keeps a TabLayout's tabs in step with a ViewPager's adapter. Each rebuild removes all tabs and
 * creates one custom-view tab per page, and a TabConverter fills in each tab's view by position.
 * bindAdapter registers an observer on the pager's current adapter after dropping any earlier
 * registration, so later data changes rebuild the tabs. After each rebuild, the tab for the
 * pager's current page is selected.
 */
package com.jalralin.utils;

import android.database.DataSetObserver;

import androidx.annotation.LayoutRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.google.android.material.tabs.TabLayout;

public class ViewPagerTabBinder {

    /**
     * observer and observedAdapter record the current registration so that bindAdapter can undo it
     * before registering again.
     */
    private DataSetObserver observer;
    private PagerAdapter  observedAdapter;
    private ViewPager     viewPager;
    private TabLayout     tabLayout;
    private TabConverter  converter;

    public ViewPagerTabBinder(ViewPager viewPager, TabLayout tabLayout, TabConverter converter) {
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        this.converter = converter;
    }

    private class AdapterObserver extends DataSetObserver {
        @LayoutRes
        private int layoutRes;

        AdapterObserver(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
        }

        @Override
        public void onChanged() {
            rebuildTabs(layoutRes);
        }

        @Override
        public void onInvalidated() {
            rebuildTabs(layoutRes);
        }
    }

    private void rebuildTabs(@LayoutRes int layoutRes) {
        tabLayout.removeAllTabs();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Tabs are added unselected. Selection is then copied from the pager, but only
                // when it differs and the page index is within the tab count.
                TabLayout.Tab tab = tabLayout.newTab().setCustomView(layoutRes);
                converter.convert(tab, new XBaseViewHolder(tab.getCustomView()), i);
                tabLayout.addTab(tab, false);
            }

            if (viewPager != null && count > 0) {
                int curCheckedIndex = viewPager.getCurrentItem();
                if (curCheckedIndex != tabLayout.getSelectedTabPosition()
                        && curCheckedIndex < tabLayout.getTabCount()) {
                    TabLayout.Tab tab = tabLayout.getTabAt(curCheckedIndex);
                    if (tab != null) {
                        tab.select();
                    }
                }
            }
        }
    }

    public void bindAdapter(@LayoutRes int layoutRes) {
        PagerAdapter adapter = viewPager.getAdapter();
        // Unregistering first keeps repeated bindAdapter calls from registering the same observer
        // twice on one adapter.
        if (observedAdapter != null && observer != null) {
            observedAdapter.unregisterDataSetObserver(observer);
            observedAdapter = null;
        }

        if (adapter != null) {
            if (observer == null) {
                observer = new AdapterObserver(layoutRes);
            }

            adapter.registerDataSetObserver(observer);
            observedAdapter = adapter;
        }

        // Tabs are rebuilt right away. If the pager has no adapter, they are just cleared.
        rebuildTabs(layoutRes);
    }

    public interface TabConverter {
        void convert(TabLayout.Tab item, XBaseViewHolder helper, int position);
    }
}
