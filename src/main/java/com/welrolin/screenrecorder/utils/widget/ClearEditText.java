/*
 * An edit text that uses its right compound drawable as a clear button: the drawable is shown only
 * while there is text, and a tap released on it empties the field. The drawable is kept in a field
 * so it can be put back after being hidden, and each text change decides whether it shows.
 */
package com.welrolin.screenrecorder.utils.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ClearEditText extends AppCompatEditText {

    /**
     * 删除按钮的引用
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        initClearDrawable();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearDrawable();
    }

    public ClearEditText(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearDrawable();
    }

    public void setResetDrawable(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1],
                getContext().getDrawable(resId), getCompoundDrawables()[3]);
        initClearDrawable();
    }

    private void initClearDrawable() {
        // Index 2 is the right drawable; it is captured here and later removed or restored from
        // this reference.
        clearDrawable = getCompoundDrawables()[2];
        updateClearIcon(getText());
    }

    private void updateClearIcon(CharSequence s) {
        if (clearDrawable != null) {
            boolean show = s != null && s.length() > 0;
            // Uses the drawable's existing bounds, set when it was first attached, so restoring it
            // needs no measuring.
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                    show ? clearDrawable : null, getCompoundDrawables()[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null) {
            float left = event.getX();
            float top = event.getY();
            // The icon area ends at the right and bottom padding edges; e.g. width 300,
            // paddingRight 10 and icon width 40 give a hit range of x between 250 and 290.
            float clearLeft = getWidth() - getPaddingRight();
            float clearBottom = getHeight() - getPaddingBottom();

            boolean horizontal = left < clearLeft && left > clearLeft - clearDrawable.getIntrinsicWidth();
            boolean vertical = top < clearBottom && top > clearBottom - clearDrawable.getIntrinsicHeight();
            if (horizontal && vertical) {
                setText("");
            }
        }
        // The event still reaches the superclass, so cursor and focus handling run even after
        // clearing.
        return super.onTouchEvent(event);
    }
}
