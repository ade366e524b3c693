package welrolin.photoeditor.turbojpeg;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a JPEG file, with the platform encoder.
 */
public class TurboJpegEngine {

    /**
     * Returns false when the file could not be written. The folder is made when missing and
     * createParents is set.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality, boolean createParents) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // A missing folder is only made when createParents is set. Otherwise the stream below
        // throws FileNotFoundException instead of returning false.
        if (createParents && parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality runs from 0 to 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
