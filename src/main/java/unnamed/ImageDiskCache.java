package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

/**
 * Contract for a disk image cache. It returns a file for a URI and stores streams or bitmaps under
 * a key, reporting success as a boolean.
 */
public interface ImageDiskCache
{
	File getFile(String uri);

	boolean saveStream(String key, InputStream stream, IoUtils.CopyListener listener);

	boolean saveBitmap(String key, Bitmap bitmap);
}
