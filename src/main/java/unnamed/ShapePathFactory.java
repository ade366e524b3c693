/*
 * Builds android.graphics.Path outlines for a numbered set of shapes, each fitted inside a
 * size-by-size square with its origin at the top-left. createShapePaths picks the outline by index
 * through a switch and returns it in a new list. Index 4 returns two paths and every other index
 * from 1 to 14 returns one; any other index returns an empty list. All coordinates are floats
 * derived from size, so the shapes scale with it, and size 0 collapses them to a point.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ShapePathFactory {

    /**
     * Each call makes a new list and new paths, so callers may change what they get back without
     * affecting later calls.
     */
    public static List<Path> createShapePaths(int size, int index) {
        List<Path> paths = new ArrayList<>();
        switch (index) {
            case 1:
                // Full square, traced from the top-left corner clockwise.
                Path path1 = new Path();
                path1.moveTo(0, 0);
                path1.lineTo(size, 0);
                path1.lineTo(size, size);
                path1.lineTo(0, size);
                path1.close();
                paths.add(path1);
                break;
            case 2:
                Path path2 = new Path();
                // Circle of radius size/2 centred in the square, touching all four edges.
                path2.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
                paths.add(path2);
                break;
            case 3:
                Path path3 = new Path();
                // Rounded square whose corner radius is a quarter of the side; size 100 gives
                // radius 25.
                path3.addRoundRect(new RectF(0, 0, size, size), size / 4f, size / 4f, Path.Direction.CW);
                paths.add(path3);
                break;
            case 4:
                Path path41 = new Path();
                // arc is the margin unit for both lobes, size/20, so size 100 gives 5.
                float arc = (float) size / 20.f;
                // Left lobe: a 185-degree arc from 150 degrees inside an oval that reaches half an
                // arc past the centre line, so the two lobes overlap. A line then runs to the
                // shared bottom point (size/2, size - arc); with size 100 the oval is
                // (0,5)-(52.5,57.5) and the point is (50,95).
                path41.arcTo(new RectF(0, arc, size / 2.f + arc / 2.f, size / 2.f + 3 * arc / 2.f),
                        150, 185);
                path41.lineTo(size / 2f, size - arc);
                path41.close();
                Path path42 = new Path();
                // Right lobe mirrors the left: its oval starts half an arc left of centre and its
                // sweep from 205 degrees is the reflection of 150 to 335 degrees. It ends at the
                // same bottom point, so the two paths meet there.
                path42.arcTo(new RectF(size / 2.f - arc / 2.f, arc, size, size / 2.f + 3 * arc / 2.f),
                        205, 185);
                path42.lineTo(size / 2f, size - arc);
                path42.close();
                paths.add(path41);
                paths.add(path42);
                break;
            case 5:
                Path path5 = new Path();
                // Diamond joining the midpoints of the four edges, starting at the left midpoint.
                path5.moveTo(0, size / 2f);
                path5.lineTo(size / 2.f, 0);
                path5.lineTo(size, size / 2f);
                path5.lineTo(size / 2f, size);
                path5.close();
                paths.add(path5);
                break;
            case 6:
                Path path6 = new Path();
                // Ten-vertex outline symmetric about x = size/2: r6 sets the scale, h6 is the top
                // and bottom margin, and the notch terms, scaled from size/18, offset the vertices
                // that sit between the outer points. All trigonometric arguments are fixed, so the
                // shape only scales with size.
                float r6 = (float) (size / ((Math.sin(0.3141592653589793) + 1.0) * 2.0));
                float h6 = (float) (size * (1.0 - Math.sin(1.2566370614359172)) / 2.0);
                float r6moveY4 = (float) (r6 * Math.cos(0.3141592653589793));
                float r6moveX4 = (float) (r6 * Math.cos(0.6283185307179586));
                float notch = size / 18f;
                float notchX = (float) (notch * Math.cos(0.9424777960769379));
                float notchY = (float) (notch * Math.sin(0.9424777960769379));
                float r6moveY5 = (float) (r6 * Math.sin(0.6283185307179586));
                float notchX2 = (float) (notch * Math.cos(0.3141592653589793));
                float notchY2 = (float) (notch * Math.sin(0.3141592653589793));
                float centerX = size / 2f;
                // Tracing starts at the top centre and runs through the right side, the bottom and
                // the left side before closing.
                path6.moveTo(centerX, h6);
                float sideY = r6moveY4 + h6;
                float sideNotchY = sideY - notchY;
                path6.lineTo(size - r6 + notchX, sideNotchY);
                path6.lineTo(size, sideY);
                float lowerY = size - r6moveY4 - h6 + notchY2;
                path6.lineTo(size - r6moveX4 + notchX2, lowerY);
                float bottomY = size - h6;
                path6.lineTo(centerX + r6moveX4, bottomY);
                // The bottom-centre vertex lies on the centre line between the two bottom vertices
                // at centerX plus and minus r6moveX4.
                path6.lineTo(centerX, size - r6moveY5 - h6 + notch);
                path6.lineTo(centerX - r6moveX4, bottomY);
                path6.lineTo(r6moveX4 - notchX2, lowerY);
                path6.lineTo(0, sideY);
                path6.lineTo(r6 - notchX, sideNotchY);
                path6.close();
                paths.add(path6);
                break;
            case 7:
                Path path7 = new Path();
                // h7 centres a triangle whose height is size times sin(pi/3) by splitting the
                // spare height in two: size 100 gives h7 of about 6.7, so the triangle spans y 6.7
                // to 93.3.
                float h7 = (float)(size * (1 - Math.sin(Math.PI / 3))) / 2f;
                path7.moveTo(size / 2f, h7);
                path7.lineTo(size, size - h7);
                path7.lineTo(0, size - h7);
                path7.close();
                paths.add(path7);
                break;
            case 8:
                Path path8 = new Path();
                // Six vertices on a circle of radius size/2 with a vertex at top and bottom: size
                // 100 gives h8 of 25 and r8moveX of about 43.3, so the vertices are at x 6.7, 50
                // or 93.3 and y 0, 25, 75 or 100.
                float r8 = (float) size / 2f;
                float h8 = (float) (r8 * Math.sin(Math.PI / 6));
                float r8moveX = (float) (r8 * Math.cos(Math.PI / 6));
                path8.moveTo(r8, 0);
                path8.lineTo(r8 + r8moveX, h8);
                path8.lineTo(r8 + r8moveX, r8 + h8);
                path8.lineTo(r8, size);
                path8.lineTo(r8 - r8moveX, size - h8);
                path8.lineTo(r8 - r8moveX, h8);
                path8.close();
                paths.add(path8);
                break;
            case 9:
                Path path9 = new Path();
                // Same margin as case 7 but flipped: the flat edge is on top at y = h9 and the
                // apex is at (size/2, size - h9).
                float h9 = (float)(size * (1 - Math.sin(Math.PI / 3))) / 2f;
                path9.moveTo(0, h9);
                path9.lineTo(size, h9);
                path9.lineTo(size / 2f, size - h9);
                path9.close();
                paths.add(path9);
                break;
            case 10:
                Path path10 = new Path();
                // Horizontal band over the middle half of the height; size 100 gives y 25 to 75
                // across the full width.
                path10.moveTo(0, size / 4f);
                path10.lineTo(size, size / 4f);
                path10.lineTo(size, size * 3 / 4f);
                path10.lineTo(0, size * 3 / 4f);
                path10.close();
                paths.add(path10);
                break;
            case 11:
                Path path11 = new Path();
                // Vertical counterpart of case 10: x runs from size/4 to 3size/4 over the full
                // height.
                path11.moveTo(size / 4f, 0);
                path11.lineTo(size * 3 / 4f, 0);
                path11.lineTo(size * 3 / 4f, size);
                path11.lineTo(size / 4f, size);
                path11.close();
                paths.add(path11);
                break;
            case 12:
                Path path12 = new Path();
                // Five vertices symmetric about x = size/2: the apex is at (size/2, h12), two
                // vertices touch x = 0 and x = size at height r12moveY3, and two bottom vertices
                // lie on y = size - h12, each inset by r12moveXtop.
                float r12 = (float) (size / (Math.sin(0.9424777960769379) * 2.0));
                float h12 = (float)(size * (1 - Math.sin(1.2566370614359172))) / 2f;
                float r12moveXtop = (float) (r12 * Math.sin(0.3141592653589793));
                float r12moveY3 = (float) (h12 + r12 * Math.sin(0.6283185307179586));
                path12.moveTo(size / 2f, h12);
                path12.lineTo(size, r12moveY3);
                path12.lineTo(size - r12moveXtop, size - h12);
                path12.lineTo(r12moveXtop, size - h12);
                path12.lineTo(0, r12moveY3);
                path12.close();

                paths.add(path12);
                break;
            case 13:
                Path path13 = new Path();
                // Six vertices with flat top and bottom and half-side width steps: size 100 gives
                // h13 of about 6.7 and vertices (25,6.7), (75,6.7), (100,50), (75,93.3),
                // (25,93.3), (0,50).
                float h13 = (float) (size / 2f * (1 - Math.sin(Math.PI / 3)));
                path13.moveTo(size / 4f, h13);
                path13.lineTo(size * 3 / 4f, h13);
                path13.lineTo(size, size / 2f);
                path13.lineTo(size * 3 / 4f, size - h13);
                path13.lineTo(size / 4f, size - h13);
                path13.lineTo(0, size / 2f);
                path13.close();
                paths.add(path13);
                break;
            case 14:
                Path path14 = new Path();
                // Twelve vertices alternating outer tips and inner corners on rows y = 0, size/4,
                // size/2, 3size/4 and size. Size 100 gives r14 of about 28.9, d14x of about 14.4
                // and p14x1 and p14x2 of about 6.7 and 93.3. The last vertex, p14x1 + r14, equals
                // size/2 - d14x and mirrors the second, so the outline is symmetric.
                float r14 = (float) (size / (Math.cos(Math.PI / 6) * 4.0));
                float d14x = r14 / 2f;
                float p14x1 = size / 2f - 3f * r14 / 2f;
                float p14x2 = size - p14x1;
                float p14y1 = size / 4f;
                float p14y2 = size * 3 / 4f;
                path14.moveTo(size / 2f, 0);
                path14.lineTo(size / 2f + d14x, p14y1);
                path14.lineTo(p14x2, p14y1);
                path14.lineTo(p14x2 - d14x, size / 2f);
                path14.lineTo(p14x2, p14y2);
                path14.lineTo(size / 2f + d14x, p14y2);
                path14.lineTo(size / 2f, size);
                path14.lineTo(size / 2f - d14x, p14y2);
                path14.lineTo(p14x1, p14y2);
                path14.lineTo(p14x1 + d14x, size / 2f);
                path14.lineTo(p14x1, p14y1);
                path14.lineTo(p14x1 + r14, p14y1);
                path14.close();
                paths.add(path14);
                break;

        }
        // Indexes without a case fall through the switch and leave the list empty.
        return paths;
    }
}
