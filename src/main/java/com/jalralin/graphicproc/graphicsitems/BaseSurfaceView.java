/*
 * Abstract SurfaceView base that registers itself as its own surface holder callback, puts its
 * surface above the window in a transparent pixel format, and picks a hardware or software layer
 * by API level. Subclasses draw with the shared anti-aliased paint on the canvas that
 * getSurfaceCanvas locks.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalralin.baseutils.utils.ViewLayerUtils;

abstract public class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    protected SurfaceHolder holder;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Context context;

    public BaseSurfaceView(Context context) {
        super(context);
        initView(context);
    }

    public BaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    protected void initView(Context context) {
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        // Placing the surface over the window, together with the transparent format below, lets
        // the views underneath show through wherever nothing is drawn.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        if (isModernApi()) {
            ViewLayerUtils.setHardwareLayer(this);
        } else {
            ViewLayerUtils.setSoftwareLayer(this);
        }
    }

    protected boolean isModernApi() {
        // True from API 12 upward (levels above GINGERBREAD_MR1), which selects the hardware
        // layer.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    protected Canvas getSurfaceCanvas() {
        // Null when no holder is set; lockCanvas can also return null. A canvas that is returned
        // stays locked until it is passed to unlockCanvasAndPost on the same holder.
        return holder == null ? null : holder.lockCanvas();
    }


}
