/*
 * Assigns the given id to a text view and returns new linear-layout params of the given width and
 * height.
 */
package evrato;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class LayoutParamsFactory {
    public static LinearLayout.LayoutParams createLayoutParams(TextView view, int id, int width, int height) {
        view.setId(id);
        return new LinearLayout.LayoutParams(width, height);
    }
}
