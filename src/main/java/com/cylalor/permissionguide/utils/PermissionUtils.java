/*
 * Static helpers that probe the device and its system settings for the permission guides. They
 * pick a vendor-specific VendorGuide from the manufacturer name, read system properties by
 * reflection, resolve the home launcher package, and check overlay permission,
 * battery-optimization state and screen size. The methods are independent of one another; the only
 * shared state is the cached launcher package name, filled by the first successful lookup.
 */
package com.cylalor.permissionguide.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.devices.HuaWei;
import com.cylalor.permissionguide.devices.Lenovo;
import com.cylalor.permissionguide.devices.Meizu;
import com.cylalor.permissionguide.devices.Oppo;
import com.cylalor.permissionguide.devices.Other;
import com.cylalor.permissionguide.devices.Samsung;
import com.cylalor.permissionguide.devices.Sony;
import com.cylalor.permissionguide.devices.VendorGuide;
import com.cylalor.permissionguide.devices.XiaoMi;
import com.cylalor.permissionguide.devices.ZTE;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import unnamed.PermissionGuideItem;

public class PermissionUtils {
    /**
     * Empty means not looked up yet; getHomePackageName fills it once and then returns it without
     * querying again.
     */
    static String cachedHomePackage = "";

    /**
     * Get system property
     */
    public static String getSystemProperty(String key) {
        // Returned unchanged when the reflective lookup fails, so callers see 1.0 in that case.
        String value = "1.0";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) get.invoke(c, key);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Maps the lower-cased manufacturer, or the brand when the manufacturer reads unknown, to a
     * vendor guide. That guide is kept only if its readConfigText returns true; otherwise, and for
     * any maker not listed, an Other guide is returned, so the result is never null.
     */
    @NonNull
    public static VendorGuide getDeviceGuide(Context context) {
        VendorGuide vendor = null;
        String manufacturer = Build.MANUFACTURER;
        if ("unknown".equals(manufacturer)) {
            manufacturer = Build.BRAND;
        }
        if (manufacturer != null) {
            manufacturer = manufacturer.toLowerCase();
        } else {
            manufacturer = "";
        }
        switch (manufacturer) {
            case "xiaomi":
                vendor = new XiaoMi(context);
                break;
            case "huawei":
                vendor = new HuaWei(context);
                break;
            case "oppo":
                vendor = new Oppo(context);
                break;
            case "samsung":
                vendor = new Samsung(context);
                break;
            case "lenovo":
                vendor = new Lenovo(context);
                break;
            case "meizu":
                vendor = new Meizu(context);
                break;
            case "sony":
                vendor = new Sony(context);
                break;
            case "zte":
                vendor = new ZTE(context);
                break;
        }

        if (vendor != null && vendor.readConfigText(context)) {
            return vendor;
        }
        return new Other(context);
    }

    /**
     * Resolves the default activity for MAIN with category HOME only while the cache is empty. If
     * resolution throws, the exception is caught and the empty cache is returned, so the lookup is
     * tried again on the next call.
     */
    public static String getHomePackageName(Context context) {
        try {
            if (cachedHomePackage == null || cachedHomePackage.equals("")) {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                String launcherName = resolveInfo.activityInfo.packageName;
                cachedHomePackage = "" + launcherName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedHomePackage;
    }

    /**
     * Check whether an intent is resolvable in current phone
     *
     * @param context
     * @param intent
     * @return true if can be resolved, else otherwise
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        // A null intent, or one that matches no activity, gives false.
        boolean result = false;
        if (intent == null) {
            return result;
        }
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            return true;
        }
        return result;
    }

    public static PermissionGuideItem getBatteryOptimizationGuide(Context context) {
        // Returns null when the battery-optimization settings screen cannot be opened on this
        // device, so callers must handle a missing guide.
        PermissionGuideItem guide = new PermissionGuideItem(1, "common");
        guide.layoutId = R.layout.pg_samsung_guide_common;
        guide.key = "battery_common";
        guide.isCommonGuide = true;

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (PermissionUtils.isIntentResolvable(context, intent)) {
            guide.intent = intent;
            return guide;
        } else {
            return null;
        }
    }

    public static boolean canDrawOverlays(Context context) {
        // API 19 to 22 read the app op through AppOpsManager by reflection, API 23 and up use
        // Settings.canDrawOverlays, and older versions are treated as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Only applicable in Android version between API 19 & 23.
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                return true;
            }
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(
                    Context.APP_OPS_SERVICE);
            int mode;
            try {
                Method method = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class,
                            String.class);
                }
                //noinspection ConstantConditions
                method.setAccessible(true);
                // Calls checkOpNoThrow with op code 24, the calling uid and this package; any
                // reflection failure falls to the catch and counts as allowed.
                mode = (Integer) method.invoke(appOpsMgr, 24, Binder.getCallingUid(),
                        context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }

            if (AppOpsManager.MODE_ALLOWED == mode) {
                return true;
            }

            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.provider.Settings.canDrawOverlays(context);

        } else {
            return true;
        }
    }

    /**
     * check whether we have already set ignore battery optimiztion
     *
     * @param context
     * @return
     */
    public static boolean isIgnoringBatteryOptimizations(@NonNull Context context) {
        // Before API 23, or when no PowerManager is available, the answer is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pwrm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pwrm != null) {
                return pwrm.isIgnoringBatteryOptimizations(context.getPackageName());
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean isLargeScreen(Context context) {
        // Screen size categories are ordered values under the mask, so a value of at least LARGE
        // accepts both large and xlarge screens.
        if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        return false;
    }
}
