package com.welrolin.screenrecorder.application;

import android.app.Application;

import com.jalralin.instashot.AppContext;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test side. ScreenRecorderApp.init keeps the first application of a process, and a JVM runs many
 * tests, each with its own application: install() puts this test's application in its place and
 * drops the singletons built over the earlier one, as in a fresh process.
 */
public final class FreshApp {

    private FreshApp() {
    }

    public static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setStatic(ScreenRecorderApp.class, "instance", null);
        ScreenRecorderApp.init(app);
        AppContext.init(app);
        setStatic(unnamed.XRecorderDbHelper.class, "instance", null);
        return app;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
