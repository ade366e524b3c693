/*
 * Decides whether the screen has a notch from the lowercase build brand. Each listed brand has its
 * own check, through a vendor class reached by reflection, a package-manager system feature, or a
 * fixed set of model names, and unlisted brands get false. Every probe catches its own failures,
 * logs or prints them and answers false, so a missing vendor API reads as no notch.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class NotchUtils {
    private static String getBrand() {
        return StringUtils.toLowerCaseSafe(Build.BRAND);
    }

    private static String getModel() {
        return Build.MODEL;
    }

    /**
     * Two brand groups accept either the vendor query or an exact model-name match, one relies on
     * its system feature alone and one on model names alone; model names compare case-sensitively
     * with Build.MODEL.
     */
    public static boolean hasNotch(Context context) {
        String model = getModel();
        switch (getBrand()) {
            case "huawei":
            case "honor":
                return hasHuaweiNotch(context) || "YAL-AL00".equals(model);
            case "vivo":
                return hasVivoNotch(context) || "V1818CA".equals(model);
            case "oppo":
                return hasOppoNotch(context);
            case "xiaomi":
                return "MI 8".equals(model) || "MI 8 SE".equals(model) || "MI 8 Explorer Edition".equals(model);
            default:
                return false;
        }
    }

    /**
     * Loads the vendor class through the app's class loader and calls its static no-argument
     * method; invoke ignores the Class passed as receiver for a static method. A null result fails
     * unboxing, and the Throwable catch turns that into false.
     */
    public static boolean hasHuaweiNotch(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Logger.d("NotchUtil","hasNotchInScreenHw ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger.d("NotchUtil","hasNotchInScreenHw NoSuchMethodException");
        } catch (Throwable e) {
            Logger.d("NotchUtil","hasNotchInScreenHw Exception");
        }
        return false;
    }

    public static boolean hasVivoNotch(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("com.util.ftFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Same reflective pattern with a static method taking one int, called with the fixed
            // argument shown.
            return (Boolean) get.invoke(ftFeature, 0x20);
        } catch (ClassNotFoundException e) {
            Logger.d("NotchUtil","hasNotchInScreenAtVoio ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger.d("NotchUtil","hasNotchInScreenAtVoio NoSuchMethodException");
        } catch (Throwable e) {
            Logger.d("NotchUtil","hasNotchInScreenAtVoio Exception");
        }
        return false;
    }

    /**
     * Asks PackageManager for a named system feature, so no reflection is needed.
     */
    public static boolean hasOppoNotch(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
