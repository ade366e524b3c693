/*
 * Wraps exactly one of two AdMob native ad kinds: each constructor sets one field, and getAd picks
 * whichever is set, app-install first, so the text getters work for both kinds. Callers run
 * loadImages before building the view. The listener hears loadSuccess once the icon bitmap is
 * ready, or in cover mode once an ad exists, and loadFailed otherwise. destroy releases the AdMob
 * ad and clears every field, after which every getter returns null.
 */
package com.cc.promote.admob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * One loaded AdMob native ad (app-install or content) with its texts, and its icon image made
 * ready as a bitmap before the ad view is built.
 */
public class AdmobNativeAdWrapper {
    /**
     * Fallback side in dp for a drawable with no intrinsic size; at density 2 this gives 96 px.
     */
    private static final int ICON_SIZE_DP = 48;

    private final Context context;
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    private Bitmap iconBitmap;

    public interface LoadListener {
        void loadSuccess(AdmobNativeAdWrapper adWrapper);

        void loadFailed(AdmobNativeAdWrapper adWrapper);
    }

    public AdmobNativeAdWrapper(Context context, NativeAppInstallAd ad) {
        // The application context is kept so the wrapper holds no screen; it is only used for the
        // display density in toBitmap.
        this.context = context.getApplicationContext();
        this.appInstallAd = ad;
    }

    public AdmobNativeAdWrapper(Context context, NativeContentAd ad) {
        this.context = context.getApplicationContext();
        this.contentAd = ad;
    }

    public NativeAppInstallAd getAppInstallAd() {
        return appInstallAd;
    }

    public NativeContentAd getContentAd() {
        return contentAd;
    }

    /**
     * Null after destroy, so each text getter checks it before reading.
     */
    private NativeAd getAd() {
        return appInstallAd != null ? appInstallAd : contentAd;
    }

    public CharSequence getTitle() {
        return getAd() == null ? null : getAd().getHeadline();
    }

    public CharSequence getDescription() {
        return getAd() == null ? null : getAd().getBody();
    }

    public CharSequence getCallToAction() {
        return getAd() == null ? null : getAd().getCallToAction();
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    /** Makes the icon bitmap ready; fails when the ad has no icon image. */
    public void loadImages(LoadListener listener) {
        // App-install ads use their icon and content ads their logo; with neither set, as after
        // destroy, icon stays null and the call ends in loadFailed.
        NativeAd.Image icon = appInstallAd != null ? appInstallAd.getIcon()
                : contentAd != null ? contentAd.getLogo() : null;
        iconBitmap = icon == null ? null : toBitmap(icon.getDrawable());
        if (iconBitmap != null) {
            // The listener is called on the caller's thread before loadImages returns.
            listener.loadSuccess(this);
        } else {
            listener.loadFailed(this);
        }
    }

    /** In cover mode the ad's images are shown by its MediaView, so nothing is to be loaded. */
    public void loadImages(boolean loadCover, LoadListener listener) {
        if (loadCover) {
            if (getAd() != null) {
                listener.loadSuccess(this);
            } else {
                listener.loadFailed(this);
            }
        } else {
            loadImages(listener);
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn into a new ARGB_8888
     * bitmap of its intrinsic size.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Example: density 3 gives 144 px, used for any side whose intrinsic size is 0 or -1.
        int size = (int) (ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public void destroy() {
        if (appInstallAd != null) {
            appInstallAd.destroy();
        }
        if (contentAd != null) {
            contentAd.destroy();
        }
        // Clearing the fields makes a later loadImages report loadFailed instead of touching a
        // destroyed ad.
        appInstallAd = null;
        contentAd = null;
        iconBitmap = null;
    }
}
