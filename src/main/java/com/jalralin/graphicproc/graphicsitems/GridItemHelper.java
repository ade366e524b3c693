/*
 * Static helpers for a grid of image items. isSameState compares a list of file paths and per-item
 * vertex arrays against a saved copy. selectItem hit-tests a touch point and sets each item's
 * selection flags. transformPath centers a square-space path in a view and scales it about the
 * view center. getFilePaths and getPointsArrays gather, in item order, the file URIs and vertex
 * arrays that isSameState can compare.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class GridItemHelper {

    static boolean isSameState(@NonNull List<String> filePaths,
        List<String> list, @Nullable PointF[][] xyPoints, @Nullable PointF[][] translatePoints) {
        // List.equals needs the same size and equal elements in the same order.
        boolean isSameUri = list.equals(filePaths);

        // Stays false when translatePoints is null or its outer length differs, so the method then
        // returns false whatever the paths are.
        boolean isSameTranslate = false;
        if (translatePoints != null) {
            if (translatePoints.length == xyPoints.length) {
                isSameTranslate = true;
                for (int i = 0; i < xyPoints.length; i++) {
                    // Arrays.equals compares the PointF elements pair by pair by their x and y.
                    if (!Arrays.equals(translatePoints[i], xyPoints[i])) {
                        isSameTranslate = false;
                    }
                }
            }
        }
        return isSameUri && isSameTranslate;
    }

    static int[] selectItem(final List<GridImageItem> items, float x, float y) {
        GridImageItem selectedItem = null;
        boolean found = false;
        int selectedIndex = 0;
        // Later items win, so the returned index is the last item containing the point. An earlier
        // hit stays selected unless it containsItem the later one. Example: items 0 and 2 hold the
        // point and item 0 contains item 2, so item 0 is deselected and {1, 2} is returned.
        for (int index = 0; index < items.size(); index++) {
            GridImageItem item = items.get(index);
            if (item.containsPoint(x, y)) {
                item.setSelected(true);
                if (selectedItem != null && selectedItem.containsItem(item)) {
                    selectedItem.setSelected(false);
                    selectedItem.setHighlighted(false);
                }
                selectedIndex = index;
                selectedItem = item;
                found = true;
            } else {
                item.setSelected(false);
                item.setHighlighted(false);
            }
        }
        // The first element is 1 when any item was hit, else 0. The index is also 0 when nothing
        // was hit, so read the flag first.
        return new int[] { found ? 1 : 0, selectedIndex };
    }

    static Path transformPath(Path path, float viewWidth, float viewHeight, float scaleFactor) {
        float translateX = 0.0f;
        float translateY = 0.0f;
        // Shifts the square along the longer axis: a 1080×1920 view gives translateY = (1920 −
        // 1080) / 2 = 420.
        if (viewWidth >= viewHeight) {
            translateX = (viewWidth - viewHeight) / 2.0f;
        } else {
            translateY = (viewHeight - viewWidth) / 2.0f;
        }

        Matrix matrix = new Matrix();
        matrix.postTranslate(translateX, translateY);
        matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2.0f, viewHeight / 2.0f);
        // The path is transformed in place, and the returned object is the one passed in.
        path.transform(matrix);
        return path;
    }

    static ArrayList<String> getFilePaths(@NonNull List<GridImageItem> items) {
        ArrayList<String> filePaths = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            filePaths.add(items.get(i).getFileUri());
        }
        Logger.log("InternalContainerHelper", "filePaths = " + filePaths.size());
        return filePaths;
    }

    static PointF[][] getPointsArrays(@NonNull List<GridImageItem> items) {
        List<PointF[]> xyPoints = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            GridImageItem item = items.get(i);
            // Null items and items without path info are skipped, so positions in the result can
            // drift from positions in items.
            if (item != null && item.getPathInfo() != null) {
                List<PointF> points = item.getPathInfo().getVertices();
                xyPoints.add(points.toArray(new PointF[points.size()]));
            }
        }
        return xyPoints.toArray(new PointF[xyPoints.size()][]);
    }
}
