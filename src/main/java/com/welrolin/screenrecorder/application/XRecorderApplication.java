/*
 * Acts as the Application that starts the shared ScreenRecorderApp and keeps the user's chosen
 * language applied. attachBaseContext works out the locale from the saved language index and
 * applies it to the base resources before the framework attaches them. getResources applies it
 * again on every call, and applyLocale skips the work when the configuration already matches.
 * onCreate sets the static instance that ScreenRecorderApp's locale methods rely on, and
 * onTrimMemory sets a low-memory flag in AppSettings.
 */
package com.welrolin.screenrecorder.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import unnamed.AppSettings;
import unnamed.Analytics;

public class XRecorderApplication extends MultiDexApplication {
    static XRecorderApplication instance;
    private Locale locale;

    @Override
    public void onCreate() {
        // Set before super.onCreate and init, so ScreenRecorderApp's locale methods can reach this
        // object while init runs.
        instance = this;
        super.onCreate();
        ScreenRecorderApp.init(this);
    }

    public Locale getLocale() {
        return locale;
    }

    public void updateLocale(Context context) {
        locale = AppUtils.localeForIndex(context, PrefsUtils.getLanguageIndex(context));
    }

    @Override
    protected void attachBaseContext(Context base) {
        updateLocale(base);
        applyLocale(base.getResources(), locale);
        super.attachBaseContext(base);
        stopFinalizerWatchdog();
    }

    /**
     * Uses reflection to find the runtime's finalizer watchdog daemon and calls its superclass's
     * stop method on the INSTANCE field. Any Throwable, including a missing class, is only logged.
     */
    private void stopFinalizerWatchdog() {
        try {
            Class<?> clz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Method stopMethod = clz.getSuperclass().getDeclaredMethod("stop");
            stopMethod.setAccessible(true);
            Field field = clz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            stopMethod.invoke(field.get(null));
        } catch (Throwable e) {
            Analytics.logException(e);
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        applyLocale(resources, locale);
        return resources;
    }

    public static void applyLocale(Resources resources, @Nullable Locale locale) {
        if (resources == null || locale == null) {
            return;
        }
        Configuration conf = resources.getConfiguration();
        // Returns early when the locale already matches, which keeps the repeated call in
        // getResources cheap.
        if (locale.equals(conf.locale)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            // On API 24 and later this also changes the process-wide default LocaleList, not just
            // this Resources object.
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);
        } else {
            conf.setLocale(locale);
        }
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the three RUNNING trim levels set the flag, and nothing here clears it.
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_MODERATE || level == TRIM_MEMORY_RUNNING_CRITICAL) {
            AppSettings.getInstance().setLowMemory(true);
        }
    }
}
