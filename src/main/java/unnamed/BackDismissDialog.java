/*
 * Closes the dialog on back: onKeyDown dismisses on KEYCODE_BACK before passing the event on, and
 * onBackPressed dismisses after the base handling.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 *
 * 可以通过返回键取消的对话框。
 *
 */

public class BackDismissDialog extends Dialog {

    protected BackDismissDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
