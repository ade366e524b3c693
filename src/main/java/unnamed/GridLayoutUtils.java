package unnamed;

import android.graphics.PointF;

/**
 * Default collage layouts: each cell an outline of four corners in percent of the canvas
 * (clockwise from the top left). n photos go in rows of ceil(sqrt(n)) cells; the last row shares
 * its width among the photos left.
 */
public class GridLayoutUtils {

    public static PointF[][] getDefaultLayoutPoints(int count) {
        // Zero or negative counts give one full-canvas cell.
        int n = Math.max(1, count);
        int columns = (int) Math.ceil(Math.sqrt(n));
        // For 5 photos: 3 per row and 2 rows; the last row holds 2 cells, each 50% wide.
        int rows = (int) Math.ceil((double) n / columns);
        PointF[][] cells = new PointF[n][];
        for (int i = 0; i < n; i++) {
            int row = i / columns;
            // The last row is never empty, as rows rounds up.
            int inRow = row == rows - 1 ? n - row * columns : columns;
            int col = i % columns;
            float left = 100f * col / inRow;
            float right = 100f * (col + 1) / inRow;
            float top = 100f * row / rows;
            float bottom = 100f * (row + 1) / rows;
            cells[i] = new PointF[]{new PointF(left, top), new PointF(right, top),
                    new PointF(right, bottom), new PointF(left, bottom)};
        }
        return cells;
    }
}
