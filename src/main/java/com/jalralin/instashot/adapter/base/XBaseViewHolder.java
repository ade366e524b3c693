/*
 * Extends BaseViewHolder with chainable setters used while binding a row. Each setter finds a
 * child view by id through getView, changes one property, and returns this holder so that calls
 * can be chained. Some setters skip the change when no view is found. The others call straight
 * into the result, so the id must exist in the inflated layout and must be of the type the setter
 * uses, such as TextView, CardView, RoundedImageView or ViewGroup.
 */
package com.jalralin.instashot.adapter.base;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

import com.jalralin.appwall.AppCompatWallView;
import com.jalralin.utils.MediaUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

public class XBaseViewHolder extends BaseViewHolder {

    public XBaseViewHolder(View view) {
        super(view);
    }

    /**
     * Uppercases the first character and lowercases the rest, so "hELLO World" becomes "Hello
     * world". Empty text is left alone, and any exception is printed with the text unchanged.
     */
    public XBaseViewHolder capitalizeText(int viewId) {
        TextView textView = getView(viewId);
        if (textView != null && !TextUtils.isEmpty(textView.getText())) {
            String contentString = textView.getText().toString();
            try {
                String str = contentString.substring(0, 1).toUpperCase() + contentString.substring(1).toLowerCase();
                textView.setText(str);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return this;
    }

    public XBaseViewHolder setCharText(@IdRes int viewId, CharSequence text) {
        super.setText(viewId, text);
        return this;
    }

    @Override
    public BaseViewHolder setText(int viewId, CharSequence value) {
        return this.setCharText(viewId, value);
    }

    @Override
    public XBaseViewHolder setGone(int viewId, boolean visible) {
        View view = getView(viewId);
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public XBaseViewHolder setImageColorFilter(@IdRes int viewId, ColorFilter colorFilter) {
        ImageView imageView = getView(viewId);
        imageView.setColorFilter(colorFilter);
        return this;
    }

    public XBaseViewHolder setImageColorFilterMode(@IdRes int viewId, int color, PorterDuff.Mode mode) {
        ImageView imageView = getView(viewId);
        imageView.setColorFilter(color, mode);
        return this;
    }

    public XBaseViewHolder setImageScaleType(@IdRes int viewId, ImageView.ScaleType scaleType) {
        ImageView imageView = getView(viewId);
        imageView.setScaleType(scaleType);
        return this;
    }

    public XBaseViewHolder setViewBackgroundRes(@IdRes int viewId, @DrawableRes int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public XBaseViewHolder setSelected(int viewId, boolean isSelected) {
        View view = getView(viewId);
        if (view != null) {
            view.setSelected(isSelected);
        }
        return this;
    }

    public XBaseViewHolder setEllipsize(int viewId, TextUtils.TruncateAt where) {
        TextView textView = getView(viewId);
        if (textView != null) {
            textView.setEllipsize(where);
        }
        return this;
    }

    /**
     * The layout params are changed in place without setLayoutParams, so the view must already
     * have params, and the new width shows on its next layout pass.
     */
    public XBaseViewHolder setLayoutWidth(int viewId, int width) {
        View view = getView(viewId);
        if (view != null) {
            view.getLayoutParams().width = width;
        }
        return this;
    }

    /**
     * Like setLayoutWidth: the existing params are mutated and no layout is requested here.
     */
    public XBaseViewHolder setLayoutHeight(int viewId, int height) {
        View view = getView(viewId);
        if (view != null) {
            view.getLayoutParams().height = height;
        }
        return this;
    }

    public XBaseViewHolder setPreventCornerOverlap(int viewId, boolean preventCornerOverlap) {
        CardView view = getView(viewId);
        if (view != null) {
            view.setPreventCornerOverlap(preventCornerOverlap);
        }
        return this;
    }

    public XBaseViewHolder setUseCompatPadding(int viewId, boolean useCompatPadding) {
        CardView view = getView(viewId);
        if (view != null) {
            view.setUseCompatPadding(useCompatPadding);
        }
        return this;
    }

    public XBaseViewHolder setCompoundDrawables(int viewId,
                                                @Nullable Drawable left, @Nullable Drawable top,
                                                @Nullable Drawable right, @Nullable Drawable bottom) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
        return this;
    }

    /**
     * These are resource ids, where 0 leaves that side without a drawable.
     */
    public XBaseViewHolder setCompoundDrawablesRes(int viewId, @DrawableRes int left, @DrawableRes int top,
                                                   @DrawableRes int right, @DrawableRes int bottom) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
        return this;
    }

    public XBaseViewHolder setCompoundDrawablePadding(int viewId, int padding) {
        TextView view = getView(viewId);
        view.setCompoundDrawablePadding(padding);
        return this;
    }

    /**
     * index selects left, top, right, bottom (0 to 3). If that slot is empty, the relative slot
     * (start, top, end, bottom) is used, which catches drawables set as start or end. An index
     * outside 0 to 3 throws.
     */
    public XBaseViewHolder setCompoundDrawableTint(int viewId, int index, int color) {
        TextView textView = getView(viewId);
        Drawable drawable = textView.getCompoundDrawables()[index];
        if (drawable == null) {
            drawable = textView.getCompoundDrawablesRelative()[index];
        }
        if (drawable != null) {
            // Below Lollipop the drawable is mutated before filtering, so the SRC_IN filter
            // affects only this instance and not other users of the same drawable state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(drawable, color);
            } else {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        return this;
    }


    public XBaseViewHolder setTextResAutoSize(int viewId, int textRes, boolean isAutoSize) {
        TextView textView = getView(viewId);
        textView.setText(textRes);
        // The flag only decides whether the extra MediaUtils pass runs after the text is set.
        if (isAutoSize) {
            MediaUtils.toUpperCaseText(textView, textView.getContext());
        }
        return this;
    }

    public XBaseViewHolder setTextSize(int viewId, float size) {
        TextView textView = getView(viewId);
        // The single-float TextView overload reads the size in sp.
        textView.setTextSize(size);
        return this;
    }

    public XBaseViewHolder setBackgroundDrawable(@IdRes int viewId, Drawable drawable) {
        View view = getView(viewId);
        view.setBackgroundDrawable(drawable);
        return this;
    }

    public XBaseViewHolder setBorderWidth(int viewId, float width) {
        RoundedImageView imageView = getView(viewId);
        imageView.setBorderWidth(width);
        return this;
    }

    public XBaseViewHolder setBorderColor(int viewId, int borderColor) {
        RoundedImageView imageView = getView(viewId);
        imageView.setBorderColor(borderColor);
        return this;
    }

    public XBaseViewHolder removeAllChildViews(int viewId) {
        ViewGroup viewGroup = getView(viewId);
        viewGroup.removeAllViews();
        return this;
    }

    public XBaseViewHolder addChildView(int viewId, View view) {
        ViewGroup viewGroup = getView(viewId);
        viewGroup.addView(view);
        return this;
    }

    public XBaseViewHolder setImageUri(int viewId, @Nullable Uri uri) {
        ImageView imageView = getView(viewId);
        imageView.setImageURI(uri);
        return this;
    }

    /**
     * The three wall setters require the id to refer to an AppCompatWallView.
     */
    public XBaseViewHolder setWallText(int viewId, String text) {
        AppCompatWallView wallView = getView(viewId);
        wallView.setText(text);
        return this;
    }

    public XBaseViewHolder setWallTextVisible(int viewId, boolean visible) {
        AppCompatWallView wallView = getView(viewId);
        wallView.setTextVisible(visible);
        return this;
    }

    public XBaseViewHolder setWallShadowVisible(int viewId, boolean visible) {
        AppCompatWallView wallView = getView(viewId);
        wallView.setShadowVisible(visible);
        return this;
    }


    public XBaseViewHolder setAutoSizeTextRange(@IdRes int viewId, int autoSizeMinTextSize, int autoSizeMaxTextSize) {
        TextView textView = getView(viewId);
        // Uniform autosizing is switched on first, then the range is set in sp with a 1 sp step.
        // For example, min 10 and max 14 allow sizes of 10, 11, 12, 13 and 14 sp.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, autoSizeMinTextSize,
                autoSizeMaxTextSize, 1, TypedValue.COMPLEX_UNIT_SP);
        return this;
    }

    @Override
    public XBaseViewHolder setBackgroundRes(int viewId, @DrawableRes int backgroundRes) {
        super.setBackgroundRes(viewId, backgroundRes);
        return this;
    }

    public XBaseViewHolder setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public XBaseViewHolder setAlpha(int viewId, float alpha) {
        getView(viewId).setAlpha(alpha);
        return this;
    }

    public XBaseViewHolder setTypeface(int viewId, android.graphics.Typeface typeface) {
        ((TextView) getView(viewId)).setTypeface(typeface);
        return this;
    }

    public XBaseViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }
}
