/*
 * Null-tolerant helpers for common View, ImageView, TextView and Drawable calls. Most return
 * early, or return false or null, when given a null target, and the visibility setters skip the
 * call when the view is already in the requested state. The rest cover grayscale and tint color
 * filters, alpha across platform levels, a cached font lookup, and starting and stopping an
 * AnimationDrawable.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.VersionUtils;

public class ViewUtils {

    public static void setVisibleWithFront(View view, boolean isVisible) {
        if (view != null) {
            // false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
            int toVisibility = isVisible ? View.VISIBLE : View.GONE;
            if (view.getVisibility() != toVisibility) {
                // Runs only on an actual change, and raises the view above its siblings before the
                // new visibility is applied.
                view.bringToFront();
                view.setVisibility(toVisibility);
            }
        }
    }

    public static void setViewVisibility(View view, int visible) {
        if (view != null && view.getVisibility() != visible) {
            view.setVisibility(visible);
        }
    }

    public static void setViewVisible(View view, boolean visible) {
        if (view != null) {
            int toVisibility = visible ? View.VISIBLE : View.GONE;
            if (view.getVisibility() != toVisibility) {
                view.setVisibility(toVisibility);
            }
        }
    }

    public static AnimationDrawable getAnimationDrawable(ImageView target) {
        if (target == null) {
            return null;
        }
        Drawable drawable = target.getDrawable();
        // Any other drawable type, or no drawable, yields null.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            return (AnimationDrawable) drawable;
        }
        return null;
    }

    public static void stopAnimation(AnimationDrawable drawable) {
        if (drawable == null) {
            return;
        }
        drawable.stop();
    }

    public static void startAnimation(AnimationDrawable drawable) {
        if (drawable == null) {
            return;
        }
        // The start is posted through HandlerUtils instead of being called here, while
        // stopAnimation acts at once.
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                drawable.start();
            }
        });
    }

    public static void startViewAnimation(View target, Animation anim) {
        if (target == null || anim == null) {
            return;
        }
        target.startAnimation(anim);
    }

    public static void setImageResourceSafe(ImageView target, @DrawableRes int resId) {
        if (target != null) {
            target.setImageResource(resId);
        }
    }

    public static void setClickableSafe(View target, boolean clickable) {
        if (target == null) {
            return;
        }
        target.setClickable(clickable);
    }

    public static boolean isVisible(View target) {
        if (target == null) {
            return false;
        }
        // INVISIBLE and GONE both count as not visible.
        return target.getVisibility() == View.VISIBLE;
    }

    public static void setImageColorFilter(ImageView target, int color) {
        if (target != null) {
            target.setColorFilter(color);
        }
    }

    public static void setImageAlphaCompat(ImageView target, int alpha) {
        if (target == null) {
            return;
        }
        // Alpha is 0 to 255 in both branches; older levels fall back to ImageView.setAlpha(int).
        if (VersionUtils.hasJellyBean()) {
            target.setImageAlpha(alpha);
        } else {
            target.setAlpha(alpha);
        }
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(listener);
    }

    public static void setGrayscale(ImageView iv, float bright) {
        // Each output channel is 0.33 of the R+G+B sum plus bright, and alpha passes through
        // unchanged. A pixel (90, 150, 210) with bright 20 becomes 0.33 * 450 + 20 = 168.5 in
        // every channel. iv must not be null.
        float[] src = new float[]{
                .33f, .33f, .33f, 0f, bright,
                .33f, .33f, .33f, 0f, bright,
                .33f, .33f, .33f, 0f, bright,
                0f, 0f, 0f, 1f, 0f
        };
        iv.setColorFilter(new ColorMatrixColorFilter(src));
    }

    public static Typeface getRobotoMediumTypeface(Context context) {
        return FontCache.getTypeface(context, "Roboto-Medium.ttf");
    }

    public static void tintDrawable(Drawable clearImg, @ColorInt int defaultColor) {
        if (clearImg != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(clearImg, defaultColor);
            } else {
                // mutate() gives this drawable its own state, so the SRC_IN filter does not spread
                // to other drawables loaded from the same resource.
                clearImg.mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void setTextIfNotEmpty(TextView target, String content) {
        // A null or empty string leaves the current text in place instead of clearing it.
        if (target == null || TextUtils.isEmpty(content)) {
            return;
        }
        target.setText(content);
    }
}
