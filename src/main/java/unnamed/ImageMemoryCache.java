package unnamed;

import android.graphics.Bitmap;

/**
 * Contract for an in-memory bitmap cache keyed by string; putBitmap reports success.
 */
public interface ImageMemoryCache
{
	Bitmap getBitmap(String key);

	boolean putBitmap(String key, Bitmap bitmap);
}
