package com.welrolin.screenrecorder.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.welrolin.screenrecorder.R;

/** Tells that a long recording was saved in parts (one file per part). */
public class SplitVideoTipDialog extends AlertDialog {
    public SplitVideoTipDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.split_video_tip));
        // OK only closes the dialog.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
