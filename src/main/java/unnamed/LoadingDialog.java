package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog showing only a spinning progress bar while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Neither back nor outside taps close it; the caller dismisses it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
