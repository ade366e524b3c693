/*
 * Image file helpers: a path builder for .jpg files and a size calculator that fits a grid item's
 * layout aspect to a given short side.
 */
package unnamed;

import android.graphics.Point;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;

public class ImageUtils {
    public static final int[] sizes = new int[]{1920,1660,1024,960,720,640,480,320};

    /**
     * A temp path puts ".new." in front of the base name, in the same directory.
     */
    public static String buildImagePath(String dir, String baseName, boolean temp) {
        if(temp)
            return FileUtils.buildFilePath(dir+"/.new." + baseName,".jpg");
        else
            return FileUtils.buildFilePath(dir+"/"+ baseName,".jpg");
    }

    /**
     * The shorter layout side becomes maxSize and the other side scales by the aspect ratio. A
     * 600x900 layout with maxSize 1024 gives 1024x1536, and equal sides give maxSize on both; a
     * null item gives null.
     */
    public static Point computeSize(GridContainerItem item, int maxSize) {
        if (item == null)
            return null;
        int w;
        int h;
        float layoutWidth = item.getLayoutWidth();
        float layoutHeight = item.getLayoutHeight();
        if(layoutWidth<layoutHeight){
            w = maxSize;
            h = (int) (maxSize * (layoutHeight / layoutWidth));
        }else {
            w = (int) (maxSize * (layoutWidth / layoutHeight));
            h = maxSize;
        }
        return new Point(w, h);
    }
}
