package evrato;

import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

/**
 * Gives the keyboard the hint of an enclosing hint layout when the view has none of its own.
 */
public final class InputConnectionHelper {
    private InputConnectionHelper() {
    }

    public static InputConnection configure(InputConnection ic, EditorInfo outAttrs, View view) {
        // A hint the view set itself wins; with no input connection nothing changes.
        if (ic != null && outAttrs.hintText == null) {
            // Stops at the first parent that is not a View, the view root; the nearest WithHint
            // parent supplies the hint.
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    outAttrs.hintText = ((WithHint) parent).getHint();
                    break;
                }
            }
        }
        return ic;
    }
}
