/*
 * Draws one shine bitmap next to the top-right corner of a star of the loaded star bitmap's size,
 * centered in the view. The shine is kept inside the view and moved onto the up-right diagonal
 * through the center. Only the star's size is used; the star itself is not drawn here.
 */
package com.obrobex.rate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.obrobex.rate.R;

public class StarShiningView extends View {
    private Bitmap starBitmap;
    private Bitmap shiningBitmap;

    private Paint paint;
    private boolean rtl;

    public StarShiningView(Context context) {
        super(context);

        loadBitmaps();
    }

    public StarShiningView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        loadBitmaps();
    }

    public StarShiningView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadBitmaps();
    }

    private void loadBitmaps() {
        starBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lib_rate_star);
        shiningBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lib_rate_shining_right);

        paint = new Paint();
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        // start at the top-right corner of the star
        float x = getWidth() / 2.f + starBitmap.getWidth() / 2.f;
        float y = getHeight() / 2.f - starBitmap.getHeight() / 2.f;

        // The shine is drawn a full bitmap height above y, so the clamps keep its right edge and
        // its top inside the view.
        if (x + shiningBitmap.getWidth() > getWidth()) {
            x = getWidth() - shiningBitmap.getWidth();
        }

        if (y - shiningBitmap.getHeight() < 0) {
            y = shiningBitmap.getHeight();
        }

        // keep the shine on the diagonal through the view's center
        if (x - getWidth() / 2.f > getHeight() / 2.f - y) {
            x = getWidth() / 2.f + getHeight() / 2.f - y;
        } else {
            y = getHeight() / 2.f - (x - getWidth() / 2.f);
        }

        // The bitmap's bottom-left corner lands on (x, y).
        canvas.drawBitmap(shiningBitmap, x, y - shiningBitmap.getHeight(), paint);
    }
}
