/*
 * SurfaceView that sizes itself to keep the video's aspect ratio, read from VideoSizeHolder,
 * within the measure specs its parent gives. Until both video dimensions are above zero it falls
 * back to default sizing. Integer math truncates fractional pixels.
 */
package com.welrolin.screenrecorder.srvideoplay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

class ResizeSurfaceView extends SurfaceView
{
    public ResizeSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // A transparent pixel format for the surface.
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int videoWidth = VideoSizeHolder.getInstance().videoWidth;
        int videoHeight = VideoSizeHolder.getInstance().videoHeight;

        // Default sizing is used when the video size is not known yet.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        if (videoWidth > 0 && videoHeight > 0)
        {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

            width = MeasureSpec.getSize(widthMeasureSpec);

            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

            height = MeasureSpec.getSize(heightMeasureSpec);

            // Both sides fixed: the ratios are compared by cross-multiplying, avoiding floating
            // point, and the side that is too large is shrunk. Example: a 1080x1080 spec with
            // 1920x1080 video gives 1,166,400 against 2,073,600. Height becomes 1,166,400 / 1920 =
            // 607, so the view is 1080x607.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY)
            {
                int specAspectRatio = width * videoHeight;
                int displayAspectRatio = videoWidth * height;

                if (displayAspectRatio < specAspectRatio)
                {
                    width = displayAspectRatio / videoHeight;
                }
                else if (displayAspectRatio > specAspectRatio)
                {
                    height = specAspectRatio / videoWidth;
                }
            }
            else if (widthSpecMode == MeasureSpec.EXACTLY)
            {
                // Width fixed: height follows the ratio, for example 720 * 720 / 1280 = 405 for
                // 1280x720 video. It is kept only if it fits an AT_MOST limit; otherwise the limit
                // stands.
                int scaledHeight = videoHeight * width / videoWidth;

                if (heightSpecMode != MeasureSpec.AT_MOST || scaledHeight <= height)
                {
                    height = scaledHeight;
                }
            }
            else if (heightSpecMode == MeasureSpec.EXACTLY)
            {
                // Height fixed: width follows the ratio in the same way, and an AT_MOST width
                // limit is kept if the scaled width would exceed it.
                int scaledWidth = videoWidth * height / videoHeight;

                if (widthSpecMode != MeasureSpec.AT_MOST || scaledWidth <= width)
                {
                    width = scaledWidth;
                }
            }
            else
            {
                // Neither side fixed: the view starts from the video's own size and scales down
                // first to fit an AT_MOST height, then an AT_MOST width.
                int scaledWidth;

                if (heightSpecMode == MeasureSpec.AT_MOST && videoHeight > height)
                {
                    scaledWidth = height * videoWidth / videoHeight;
                }
                else
                {
                    scaledWidth = videoWidth;
                    height = videoHeight;
                }

                if (widthSpecMode == MeasureSpec.AT_MOST && scaledWidth > width)
                {
                    // If the width still overflows, width takes the limit and height is recomputed
                    // from it to keep the ratio.
                    height = videoHeight * width / videoWidth;
                }
                else
                {
                    width = scaledWidth;
                }
            }
        }

        setMeasuredDimension(width, height);
    }
}
