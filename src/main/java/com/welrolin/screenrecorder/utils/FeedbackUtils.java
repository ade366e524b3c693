package com.welrolin.screenrecorder.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.preference.PreferenceManager;

import com.obrobex.rate.RateManager;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import unnamed.Analytics;
import unnamed.RateCallback;
import unnamed.RateConfig;

/** Feedback mail to support and the rating dialog. */
public class FeedbackUtils {

    /** Opens the mail chooser with the device details; extraInfo is added to the body. */
    public static void sendFeedback(Activity activity, String extraInfo) {
        // null here stands where the dialog variant passes the typed text.
        AppUtils.sendFeedbackEmail(activity, null, extraInfo, activity.getString(R.string.feedback));
    }

    /** Asks for the user's words, then opens the mail with them. */
    public static void showFeedbackDialogSimple(final Activity activity, final String extraInfo) {
        final EditText input = new EditText(activity);
        // The text is read when OK is pressed; an empty entry still opens the mail.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.feedback)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        AppUtils.sendFeedbackEmail(activity, input.getText().toString(), extraInfo, activity.getString(R.string.feedback)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Shows the rating dialog; finishOnClose closes the activity once the dialog is gone. */
    public static void showRatingDialog(final Activity activity, final boolean finishOnClose) {
        RateManager.getInstance().showRateDialog(activity, new RateConfig(), new RateCallback() {
            @Override
            public void logEvent(String category, String action, String label) {
                // The category stays separate; action and label are joined as "action/label".
                Analytics.trackEvent(category, action + "/" + label);
            }

            @Override
            public void onCancel(int dialogType) {
                // Cancel and dismiss both close the activity when finishOnClose is set.
                if (finishOnClose) activity.finish();
            }

            @Override
            public void onDismiss(int dialogType) {
                if (finishOnClose) activity.finish();
            }

            @Override
            public void onReview() {
                // The dialog has opened the store; a rated user is not asked again (RateHelper).
                PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("hasRated", true).apply();
            }

            @Override
            public void onFeedback() {
                // Feedback started from the rating dialog carries no extra info.
                showFeedbackDialogSimple(activity, null);
            }

            @Override
            public void onError(Exception e) {
                // Errors of the rating dialog are reported, not thrown.
                Analytics.logException(e);
            }
        });
    }
}
