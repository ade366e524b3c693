package com.cylalor.permissionguide.widget.viewpager;

/**
 * One step of a downloaded guide: its number, title and the extracted image.
 */
public class GuidePage {
    /**
     * The number shown before the title, as in "2. Title".
     */
    public final int step;
    public final String title;
    public final String imagePath;

    public GuidePage(int step, String title, String imagePath) {
        this.step = step;
        this.title = title;
        this.imagePath = imagePath;
    }
}
