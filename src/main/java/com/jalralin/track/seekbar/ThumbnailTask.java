/*
 * Carries one thumbnail request for a timeline cell and runs it in two steps. loadThumbnail
 * produces the frame, decoding it with ImageUtils when it comes from video and through
 * CellItemHelper.getFrameAtTime otherwise; applyBitmap then fits the result to the requested size
 * and sets it on the ImageView. Both steps first check that the ImageView's tag is still a
 * CellInfo whose path matches and whose duration plus offset equals this task's timestamp, so a
 * view rebound to another cell is left alone. applyBitmap reads what loadThumbnail stored, so it
 * has to run afterwards.
 */
package com.jalralin.track.seekbar;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;

public class ThumbnailTask {
    private Bitmap mBitmap;
    private FfmpegThumbnailInfo mThumbnailInfo;
    private boolean mFromVideo;
    private String mPath;
    private long mTimestamp;
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private float mScale;
    private long mOffset;
    private ImageView mImageView;
    private MediaClip mClip;
    private int mFrameIndex;
    private int mSampleSize;

    /**
     * width and height are the size applyBitmap fits the bitmap to, and offset is added to the
     * tagged cell's duration for the match check.
     */
    ThumbnailTask(MediaClip clip, String path, int frameIndex, int sampleSize,
                  int width, int height, long timestamp, int rotation,
                  float scale, ImageView imageView, long offset, boolean fromVideo) {
        this.mPath = path;
        this.mClip = clip;
        this.mWidth = width;
        this.mHeight = height;
        this.mTimestamp = timestamp;
        this.mRotation = rotation;
        this.mScale = scale;
        this.mImageView = imageView;
        this.mOffset = offset;
        this.mFromVideo = fromVideo;
        this.mFrameIndex = frameIndex;
        this.mSampleSize = sampleSize;
    }

    public void loadThumbnail(CellItemHelper frameLoader) {
        // The target is not valid
        if (this.mImageView == null || this.mImageView.getTag() == null
                || !(this.mImageView.getTag() instanceof CellInfo)) {
            return;
        }

        CellInfo cellInfo = (CellInfo) this.mImageView.getTag();
        // Example: a task with timestamp 1500000 and offset 500000 matches only a cell with
        // duration 1000000 and the same path.
        if (cellInfo.duration + this.mOffset != this.mTimestamp || !TextUtils.equals(cellInfo.path, this.mPath)) {
            return;
        }

        try {
            if (mFromVideo) {
                mBitmap = ImageUtils.decodeScaledFile(this.mImageView.getContext(), this.mFrameIndex, this.mSampleSize, mPath, true);
                // Ensure the bitmap has a config and even dimensions
                if (mBitmap != null && (mBitmap.getConfig() == null || mBitmap.getWidth() % 2 != 0 || mBitmap.getHeight() % 2 != 0)) {
                    // Odd sides are rounded up to even, so a 101 by 60 bitmap is cropped into 102
                    // by 60 in ARGB_8888. The original is recycled only when the crop succeeds.
                    Bitmap crop = ImageUtils.cropCenterBitmap(mBitmap, mBitmap.getWidth() + mBitmap.getWidth() % 2, mBitmap.getHeight() + mBitmap.getHeight() % 2, Bitmap.Config.ARGB_8888);
                    if (crop != null) {
                        mBitmap.recycle();
                        mBitmap = crop;
                    }
                }
                // The decoded bitmap is wrapped with the requested timestamp, even when the decode
                // returned null.
                mThumbnailInfo = new FfmpegThumbnailInfo(mBitmap, mTimestamp);
            } else {
                mThumbnailInfo = frameLoader.getFrameAtTime(mPath, mTimestamp, mScale, mFrameIndex, mSampleSize);
            }
        } catch (Throwable ex) {
            // Any Throwable, Errors included, is only printed. mThumbnailInfo keeps its previous
            // value, so applyBitmap may find nothing to show.
            ex.printStackTrace();
        }
    }

    void applyBitmap() {
        // The target is not valid
        if (this.mImageView == null || this.mImageView.getTag() == null
                || !(this.mImageView.getTag() instanceof CellInfo)) {
            return;
        }

        CellInfo cellInfo = (CellInfo) this.mImageView.getTag();
        // Unlike loadThumbnail, this check also rejects a cell with an empty path.
        if (cellInfo.isPathEmpty() || cellInfo.duration + this.mOffset != this.mTimestamp || !TextUtils.equals(cellInfo.path, this.mPath)) {
            return;
        }

        Bitmap finalBitmap = null;
        // When the info holds no bitmap, the frame is requested from ExtractMpegFrames for the
        // clip at the info's real timestamp.
        if (mThumbnailInfo != null) {
            finalBitmap = mThumbnailInfo.bitmap;
            if (finalBitmap == null) {
                finalBitmap = ExtractMpegFrames.getInstance().getFrame(mClip, mThumbnailInfo.realTimeStamp);
            }
        } else if (mBitmap != null) {
            finalBitmap = mBitmap;
        }

        if (finalBitmap != null) {
            Bitmap bitmap = CellItemHelper.fitBitmap(finalBitmap, mWidth, mHeight, 0);
            // The cell is marked loaded only when the fitted bitmap passes the validity check;
            // otherwise the view and the flag stay unchanged.
            if (ImageUtils.isBitmapValid(bitmap)) {
                this.mImageView.setImageBitmap(bitmap);
                cellInfo.loaded = true;
            }
        }
    }

    public boolean isFromVideo() {
        return this.mFromVideo;
    }

    public String getPath() {
        return this.mPath;
    }

    public MediaClip getClip() {
        return this.mClip;
    }

    public long getTimestamp() {
        return this.mTimestamp;
    }

    /**
     * Prefers the directly held bitmap over the one inside the thumbnail info.
     */
    public Bitmap getBitmap() {
        if (this.mBitmap != null) {
            return this.mBitmap;
        } else {
            return this.mThumbnailInfo != null ? this.mThumbnailInfo.bitmap : null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public ImageView getImageView() {
        return this.mImageView;
    }

    /**
     * Returns -1 when no thumbnail info has been produced.
     */
    public long getRealTimeStamp() {
        return this.mThumbnailInfo == null ? -1L : this.mThumbnailInfo.realTimeStamp;
    }
}
