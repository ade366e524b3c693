/*
 * One shared, lazily made instance answers whether a package is installed by asking the package
 * manager for its info.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {
    private static PackageUtils instance;

    public static synchronized PackageUtils getInstance() {
        if (instance == null) {
            instance = new PackageUtils();
        }
        return instance;
    }

    public boolean isInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is the
            // not-installed answer; a null context or empty name returns false without asking.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
