/*
 * Builds and shows the low-rating feedback dialog, logging "Show" and, when the feedback button is
 * pressed, "Send". It reports any dismissal as type 2 and registers the dialog with RateManager as
 * type 2. Each callback use is null-checked, so a null callback still shows the dialog.
 */
package com.obrobex.rate;

import android.app.Dialog;
import android.content.Context;

import com.obrobex.rate.dialog.BaseDialog;

import unnamed.RateCallback;
import unnamed.RateConfig;

/**
 * Asked after a rating below five stars: leads the user to the app's feedback.
 */
public class FeedbackDialog {

    public void show(Context context, RateConfig config, final RateCallback callback) {
        if (callback != null) {
            callback.logEvent("AppRate_new", "Feedback", "Show");
        }
        Dialog dialog = new BaseDialog.Builder(context)
                .setTitle(R.string.lib_rate_oh_no)
                .setMessage(R.string.lib_rate_leave_feedback)
                .setPositiveButton(R.string.lib_rate_btn_feedback, (d, which) -> {
                    if (callback != null) {
                        callback.onFeedback();
                        callback.logEvent("AppRate_new", "Feedback", "Send");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Runs on every dismissal, including one caused by RateManager.detach, and tells the
        // callback that dialog type 2 closed.
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onDismiss(2);
            }
        });
        dialog.show();
        // RateManager keeps this as its current dialog, so getType returns 2 while it shows and
        // detach can dismiss it.
        RateManager.getInstance().attach(dialog, 2);
    }
}
