/*
 * Shows a modal alert built from the file-corrupted strings, whose single button calls
 * EmailHelper.sendFeedback with the app's package name. Both the display and the button press are
 * logged to Analytics with the device model. If building or showing the dialog throws, a short
 * toast with the same description is shown instead.
 */
package com.jalralin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.instashot.R;

public class FileCorruptedDialog {
    private final String tag = "FileCorruptedDialog";
    private Context context;

    public FileCorruptedDialog(Context context) {
        this.context = context;
    }

    private void showErrorToast() {
        try {
            // Uses the application context and swallows any exception, because this is already the
            // fallback path.
            ToastUtils.showToastRes(context.getApplicationContext(), R.string.file_corrupted_description, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        Analytics.logEvent(context, tag, "Show", Build.MODEL);
        try {
            // The dialog is not cancelable, so back or an outside tap cannot dismiss it; only the
            // button closes it.
            new android.app.AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.file_corrupted_title)
                    .setMessage(R.string.file_corrupted_description)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EmailHelper.sendFeedback(context, context.getPackageName());
                            Analytics.logEvent(context, tag, "Download", Build.MODEL);
                        }
                    })
                    .create()
                    .show();
        } catch (Throwable e) {
            e.printStackTrace();
            showErrorToast();
        }
    }
}
