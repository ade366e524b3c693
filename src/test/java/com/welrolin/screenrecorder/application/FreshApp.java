package com.welrolin.screenrecorder.application;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

/**
 * Test side: this test's application as the app's. Tests that run on the manifest's application
 * get it already (TestXRecorderApplication); for one named in a test's @Config, install() drops the
 * app state of an earlier test's application and sets it up on this one, as a fresh process does.
 */
public final class FreshApp {

    private FreshApp() {
    }

    public static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This compares identity. App state built on any other Application instance is dropped,
        // and a second install() in the same test does nothing.
        if (ScreenRecorderApp.getAppContext() != app) {
            // The drop comes before init, because init keeps the first application it is given.
            new TestXRecorderApplication().dropAppState();
            ScreenRecorderApp.init(app);
        }
        return app;
    }
}
