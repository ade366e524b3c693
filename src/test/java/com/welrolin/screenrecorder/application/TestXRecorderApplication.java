package com.welrolin.screenrecorder.application;

import java.lang.reflect.Field;

/**
 * Test side: Robolectric starts this in place of XRecorderApplication (its "Test" name) for every
 * test. ScreenRecorderApp.init keeps the first application of a process, and a JVM runs many tests,
 * each with its own application: the app state and the singletons built over an earlier test's
 * application are dropped first, so that each test starts as a fresh process does.
 */
public class TestXRecorderApplication extends XRecorderApplication {

    @Override
    public void onCreate() {
        // The drop comes before super.onCreate(), so the app's setup finds no earlier instance and
        // builds on this application.
        dropAppState();
        super.onCreate();
    }

    void dropAppState() {
        try {
            setStatic(ScreenRecorderApp.class, "instance", null);
            setStatic(unnamed.XRecorderDbHelper.class, "instance", null);
            setStatic(unnamed.BillingManager.class, "instance", null);
            // the Pro state is read again from the billing stand-in, as a fresh process reads it
            setStatic(com.welrolin.screenrecorder.iab.BillingManager.class, "instance", null);
            // no ad of an earlier test is loaded yet
            setStatic(com.welrolin.screenrecorder.ad.InterstitialAdSession.class, "instance", null);
            setStatic(com.welrolin.screenrecorder.ad.FullScreenAdLoader.class, "instance", null);
            // This class keeps its singleton in activityStack, not in instance.
            setStatic(com.welrolin.screenrecorder.widget.ActivityStack.class, "activityStack", null);
            setStatic(com.cylalor.permissionguide.PermissionGuideManager.class, "instance", null);
            // the store, made on first use under the application and the settings of its time
            setStatic(unnamed.StoreManager.class, "instance", null);
            setStatic(unnamed.CloudStickerManager.class, "instance", null);
            // the bus, whose main-thread poster stays stuck on a message an earlier test left queued
            setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails every test at once, rather than letting an earlier
            // test's state carry over.
            throw new IllegalStateException(e);
        }
    }

    /**
     * This works only for static fields: set(null, ...) has no target, and a static final field
     * throws IllegalAccessException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
