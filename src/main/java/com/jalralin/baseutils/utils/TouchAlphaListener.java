/*
 * Touch listener that dims a pressed view and all of its descendants. On down, TextView text and
 * ImageView alpha drop to 51 of 255 (20%), and on up or cancel they go back to 255. It returns
 * false, so the touch is not consumed and the view's own handling still runs.
 */
package com.jalralin.baseutils.utils;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

public class TouchAlphaListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        applyTouchAlpha(v, ev);
        return false;
    }

    private void applyTouchAlpha(View view, MotionEvent event) {

        // Children are handled before the view itself, so a whole layout dims together.
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                applyTouchAlpha(parent.getChildAt(i), event);
            }
        }

        // Other actions, such as move, leave every view unchanged.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                if (view instanceof TextView) {
                    // Keeps the current red, green and blue values and replaces only the alpha.
                    int textColor = ((TextView) view).getCurrentTextColor();
                    // 修改字体颜色透明度
                    ((TextView) view).setTextColor(Color.argb(51, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setAlpha(51); // 20%透明度
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (view instanceof TextView) {
                    // Sets alpha to 255 whatever alpha the text color had before the press.
                    int textColor = ((TextView) view).getCurrentTextColor();
                    ((TextView) view).setTextColor(Color.argb(255, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setAlpha(255);
                }
                break;
        }
    }

}
