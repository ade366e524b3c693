/*
 * Checks a TextItem's placement and transform on a 1000×800 layout. The tests cover where it
 * starts, which points hit it, and how translate, scaleAround and rotateAround change its mapped
 * centre and size. They also cover how rotation values wrap and normalise, that saveState and
 * restoreState bring back the matrix, and that drawing puts text pixels inside the item's box.
 * newText sets the layout size and the text before init.
 */
package com.jalralin.graphicproc.graphicsitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsItemGeometryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private TextItem newText(String text) {
        TextItem item = new TextItem(context);
        item.setLayoutWidth(1000);
        item.setLayoutHeight(800);
        item.setText(text);
        item.init();
        return item;
    }

    @Test
    public void textIsPlacedInTheMiddleAndHitOnlyInsideItsBox() {
        TextItem item = newText("Hello");
        PointF center = item.getMappedCenter();
        // A new item starts at the layout's middle: (1000/2, 800/2) = (500, 400).
        assertEquals(500f, center.x, 1f);
        assertEquals(400f, center.y, 1f);
        assertTrue(item.containsPoint(center.x, center.y));
        RectF bounds = item.getBoundsRect();
        // Points two pixels outside the left or bottom edge of the bounds must miss.
        assertFalse(item.containsPoint(bounds.left - 2, center.y));
        assertFalse(item.containsPoint(center.x, bounds.bottom + 2));
    }

    @Test
    public void moveScaleAndRotateFollowTheTouch() {
        TextItem item = newText("Hello");
        PointF center = item.getMappedCenter();
        float width = item.getMappedWidth();

        item.translate(200, -100);
        assertTrue(item.containsPoint(center.x + 200, center.y - 100));
        assertEquals(center.x + 200, item.getMappedCenterX(), 0.01f);

        PointF moved = item.getMappedCenter();
        // Scaling about the item's own centre doubles the width but leaves the centre where it
        // was.
        item.scaleAround(2f, moved.x, moved.y);
        assertEquals(width * 2, item.getMappedWidth(), 0.5f);
        assertEquals(moved.x, item.getMappedCenterX(), 0.01f);

        float height = item.getMappedHeight();
        item.rotateAround(90, moved.x, moved.y);
        assertEquals(90f, item.getRelativeRotation(), 0.5f);
        RectF turned = item.getBoundsRect();
        // After a quarter turn the axis-aligned bounds swap sides: the width is the height
        // measured before the turn, and the height is the doubled width.
        assertEquals(height, turned.width(), 0.5f);
        assertEquals(width * 2, turned.height(), 0.5f);
    }

    @Test
    public void rotationRulesAndSavedState() {
        TextItem item = newText("Hi");
        item.setRotation(270);
        item.rotate90();
        // 270 + 90 = 360, which wraps back to 0.
        assertEquals(0f, item.getRotation(), 0f);
        item.setRotation(45);
        item.normalizeRotation();
        // A 45-degree rotation is expected to normalise to 0.
        assertEquals(0f, item.getRotation(), 0f);

        item.translate(30, 40);
        item.saveState();
        float[] saved = new float[9];
        item.getMatrix().getValues(saved);
        item.translate(500, 500);
        item.restoreState();
        float[] values = new float[9];
        item.getMatrix().getValues(values);
        // Comparing the string forms of all nine matrix values asks for an exact match, not one
        // within a tolerance.
        assertEquals(java.util.Arrays.toString(saved), java.util.Arrays.toString(values));
    }

    @Test
    public void textIsDrawnIntoTheSavedBitmap() {
        // Wide glyphs give plenty of pixels to find. The bitmap matches the layout size, so the
        // bounds rectangle is used directly in bitmap pixels, sampled every 2 pixels.
        TextItem item = newText("WWWW");
        Bitmap bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        item.drawToBitmap(bitmap);
        RectF box = item.getBoundsRect();
        int painted = 0;
        for (int x = (int) box.left; x < box.right; x += 2) {
            for (int y = (int) box.top; y < box.bottom; y += 2) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    painted++;
                }
            }
        }
        assertTrue("text pixels: " + painted, painted > 20);
        assertEquals(0, Color.alpha(bitmap.getPixel(5, 5)));
    }
}
