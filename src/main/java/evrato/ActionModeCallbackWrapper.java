package evrato;

import android.view.ActionMode;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Wraps a text view's selection action-mode callback so the text menu shows on every platform.
 */
public final class ActionModeCallbackWrapper {
    private ActionModeCallbackWrapper() {
    }

    /**
     * Set the returned callback on the view, not the one passed in; it may wrap it.
     */
    public static ActionMode.Callback wrap(TextView textView, ActionMode.Callback callback) {
        return TextViewCompat.wrapCustomSelectionActionModeCallback(textView, callback);
    }
}
