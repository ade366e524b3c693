package com.cc.promote.utils;

import android.content.Context;

import unnamed.RegionUtils;

public class PromoteUtils {
    /**
     * Whether the promotion config lets a feature unlock "by luck" when no ad could be had; off
     * unless the config turns it on.
     */
    public static boolean isLuckyEnabled(Context context) {
        return RegionUtils.getPrefs(context).getBoolean("lucky_enabled", false);
    }
}
