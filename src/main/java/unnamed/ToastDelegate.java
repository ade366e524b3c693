/*
 * Contract for showing a plain message tied to an activity, or one with a parameter or format
 * arguments.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Receives the messages forwarded by Analytics.
 */
public interface ToastDelegate {
    void showToast(Activity activity, String message);

    void showMessage(Context context, String message, String param);

    void showFormattedMessage(Context context, String message,
                              String[] formatted, Object[] w);
}
