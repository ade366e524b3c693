/*
 * setPages copies the list, stores the callback and then attaches this adapter to the ViewPager,
 * which asks it for each page. instantiateItem fetches the provider from the callback at that
 * moment and adds the built view, and destroyItem removes it again. The view itself is the key
 * object, so isViewFromObject is plain identity.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a downloaded guide, one view each from the callback's provider.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private final ViewPager viewPager;
    /**
     * A private copy, so later changes to the caller's list show only after setPages runs again.
     */
    private final List<GuidePage> pages = new ArrayList<>();
    private PageAdapterCallback callback;

    public GuidePagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setPages(List<GuidePage> guidePages, PageAdapterCallback callback) {
        pages.clear();
        pages.addAll(guidePages);
        this.callback = callback;
        // every page stays attached: PermissionGuideActivity counts them with getChildCount()
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size()));
        viewPager.setAdapter(this);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The callback must be set by setPages before the ViewPager asks for a page.
        View view = callback.getPageProvider().createView(container, pages.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
