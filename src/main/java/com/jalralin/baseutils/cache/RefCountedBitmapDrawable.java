/*
 * A BitmapDrawable carrying two counters and a displayed flag, each changed only inside a block
 * synchronized on the drawable itself; nothing shown here reads them.
 */
package com.jalralin.baseutils.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RefCountedBitmapDrawable extends BitmapDrawable {

  private int cacheCount = 0;
  private int displayCount = 0;
  private boolean displayed;

  public RefCountedBitmapDrawable(Resources res, Bitmap bitmap) {
    super(res, bitmap);
  }

  /**
   * Moves displayCount up or down by one and sets displayed on increment; nothing shown clears
   * displayed, and the count has no floor, so an unmatched decrement goes negative.
   */
  public void changeCacheCount(boolean plus) {
    synchronized (this) {
      if (plus) {
        displayCount++;
        displayed = true;
      } else {
        displayCount--;
      }
    }
  }

  /**
   * Moves cacheCount up or down by one under the same lock.
   */
  public void changeDisplayCount(boolean plus) {
    synchronized (this) {
      if (plus) {
        cacheCount++;
      } else {
        cacheCount--;
      }
    }
  }
}
