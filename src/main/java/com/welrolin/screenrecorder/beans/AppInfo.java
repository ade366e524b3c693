package com.welrolin.screenrecorder.beans;

import android.graphics.drawable.Drawable;

/** An installed app in the internal-audio list: its label and icon. */
public class AppInfo {
    private final String title;
    private final Drawable icon;

    /**
     * Both fields are final; an entry does not change after it is built.
     */
    public AppInfo(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
