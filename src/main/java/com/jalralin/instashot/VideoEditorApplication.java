package com.jalralin.instashot;

import android.content.Context;

/**
 * The editor's view of the running application.
 */
public class VideoEditorApplication {

    /** The application's context, as the application handed it to {@link AppContext}. */
    public static Context getInstance() {
        // Returns whatever AppContext holds; nothing is cached here.
        return AppContext.get();
    }
}
