/*
 * Bitmap drawable that recycles its bitmap once no display holds it, provided it has been shown at
 * least once and the cache counter is not positive.
 */
package com.jalralin.instashot.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RefCountBitmapDrawable extends BitmapDrawable {
    private int cacheCount;
    private int displayCount;
    private boolean wasDisplayed;

    /**
     * Each true call should be matched by a false call. The counter changes under the lock, and
     * then recycleIfUnused takes the same lock again.
     */
    public void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                displayCount++;
                wasDisplayed = true;
            } else {
                displayCount--;
            }
        }

        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        if (cacheCount <= 0 && displayCount <= 0 && wasDisplayed && isBitmapValid()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
