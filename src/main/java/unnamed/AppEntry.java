/*
 * Mutable holder for one chooser row: a title and icon to display, plus a package name and data
 * used to build the launch intent. Each setter returns the entry itself, so calls can be chained.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class AppEntry {
    public CharSequence title;
    public Drawable icon;
    public String packageName;
    public String data;

    public AppEntry setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AppEntry setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public AppEntry setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public AppEntry setData(String data) {
        this.data = data;
        return this;
    }
}
