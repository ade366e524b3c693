/*
 * Supplies three pages to a pager: video, photo and all, in that order. Each page is a new
 * fragment built by class name, and each title is an upper-cased string resource. fragmentClasses
 * and pageTitles are parallel lists, so index i in one must match index i in the other. getCount
 * uses only the class list.
 */
package com.jalralin.appwall.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalralin.appwall.fragment.AllWallFragment;
import com.jalralin.appwall.fragment.ImageWallFragment;
import com.jalralin.appwall.fragment.VideoWallFragment;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;

import java.util.Arrays;
import java.util.List;

public class WallPagerAdapter extends FragmentStatePagerAdapter {
    private List<Class<?>> fragmentClasses;
    private List<String> pageTitles;
    private Context context;

    {
        // The instance initializer runs before the constructor body, so the class list exists
        // before titles are built; its order sets the tab order.
        fragmentClasses = Arrays.asList(VideoWallFragment.class, ImageWallFragment.class, AllWallFragment.class);
    }

    public WallPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;

        // Titles must stay in the same order as fragmentClasses, since getPageTitle indexes this
        // list with the page position.
        pageTitles = Arrays.asList(
                StringUtils.toUpperCaseSafe(context.getResources().getString(R.string.video)),
                StringUtils.toUpperCaseSafe(context.getResources().getString(R.string.photo)),
                StringUtils.toUpperCaseSafe(context.getResources().getString(com.welrolin.screenrecorder.R.string.picker_all))
        );
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new instance with no arguments Bundle, so a page receives nothing
        // from this adapter.
        return Fragment.instantiate(context, fragmentClasses.get(position).getName());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }
}
