package com.jalralin.instashot.store.element;

import android.content.Context;

import java.io.File;

/**
 * One item of the online store (a font, a font collection, an album, a colour group ...). The
 * subclasses say where its file lives (getLicenseText gives the storage folder) and where it comes
 * from; the file name is the last segment of the source url.
 */
public abstract class StoreElement {
    protected Context context;

    public StoreElement(Context context) {
        this.context = context;
    }

    abstract String getLicenseText(Context context);

    public abstract String getFontId();

    public abstract int getActiveType();

    public abstract String getSourceUrl();

    public abstract int getSourceType();

    public abstract long getLastUpdate();

    public String getId() {
        return getFontId();
    }

    public String getName() {
        return getId();
    }

    public String getProductId() {
        return getId();
    }

    /** The store category: 1 sticker, 2 filter, 3 font, 5 music, 6 help, 7 color, 8 effect. */
    public int getType() {
        return getSourceType();
    }

    public int getLockType() {
        return getActiveType();
    }

    public int getOrder() {
        return 0;
    }

    public String getUrl() {
        return getSourceUrl();
    }

    public String getDownloadUrl() {
        String dir = getLicenseText(context);
        String source = getSourceUrl();
        if (dir == null || source == null) {
            return null;
        }
        return dir + File.separator + source.substring(source.lastIndexOf('/') + 1);
    }

    public String getLocalPath() {
        return getDownloadUrl();
    }

    public String getFilePath() {
        return getLocalPath();
    }

    /** The temporary file a download is written to before it is renamed to getLocalPath. */
    public String getDownloadPath() {
        String path = getLocalPath();
        return path == null ? null : path + ".tmp";
    }

    public String getInfo() {
        return getLocalPath();
    }

    public boolean needsSizeCheck() {
        return false;
    }

    public boolean isFont() {
        return this instanceof FontElement;
    }

    public boolean isFontItem() {
        return isFont();
    }

    public FontElement asFont() {
        return (FontElement) this;
    }

    public FontElement getFontElement() {
        return (FontElement) this;
    }

    public boolean isSignItem() {
        return this instanceof SignElement;
    }

    public SignElement getSignElement() {
        return (SignElement) this;
    }

    public boolean isGroup() {
        return this instanceof FontGroupElement;
    }

    public FontGroupElement asGroup() {
        return (FontGroupElement) this;
    }

    public boolean isAlbum() {
        return this instanceof AlbumElement;
    }

    public AlbumElement getAlbum() {
        return (AlbumElement) this;
    }

    public boolean isSoundEffectGroup() {
        return this instanceof SoundEffectGroup;
    }

    public SoundEffectGroup asSoundEffectGroup() {
        return (SoundEffectGroup) this;
    }
}
