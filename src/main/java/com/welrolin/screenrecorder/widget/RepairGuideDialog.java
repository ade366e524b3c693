/*
 * Shows a titleless dialog that offers to repair a recording, send feedback or open the log
 * report. The constructor inflates the layout, wires the close, feedback and repair views to
 * onClick and fills the description. show() then turns the quoted part of a second string into a
 * tappable link. Choosing repair runs RecordPathUtils.repairFile on the stored MediaFileInfo
 * behind a horizontal progress dialog, whose callbacks post a MediaListRefreshEvent and update or
 * close that progress dialog through ScreenRecorderApp.post. The context is cast to Activity and
 * MainActivity, so the dialog must be built from a MainActivity.
 */
package com.welrolin.screenrecorder.widget;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.LogReportActivity;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.picker.MediaFileInfo;
import com.welrolin.screenrecorder.utils.FeedbackUtils;

import unnamed.MediaListRefreshEvent;
import unnamed.RecordPathUtils;

public class RepairGuideDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View closeView;
    private TextView descView;
    private TextView reportLogView;
    private View feedbackView;
    private View repairView;
    private MediaFileInfo mediaFileInfo;

    /**
     * Lets one dialog instance be pointed at another file; repair reads the field at click time,
     * not at construction.
     */
    public void setMediaFileInfo(MediaFileInfo mediaFileInfo) {
        this.mediaFileInfo = mediaFileInfo;
    }

    public RepairGuideDialog(@NonNull Context context, MediaFileInfo mediaFileInfo) {
        super(context);
        this.context = context;
        this.mediaFileInfo = mediaFileInfo;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_repair_guide);
        closeView = findViewById(R.id.close);
        descView = findViewById(R.id.desc);
        reportLogView = (TextView) findViewById(R.id.report_log_desc);
        feedbackView = findViewById(R.id.feedback_tv);
        repairView = findViewById(R.id.repair_tv);

        closeView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        repairView.setOnClickListener(this);
        // The app name is passed as the format argument of the repair_info string.
        descView.setText(this.context.getString(R.string.repair_info, this.context.getString(R.string.app_name)));
    }

    @Override public void show() {
        super.show();
        // The link spans are rebuilt on every show, after the window exists.
        applyDescriptionLinks();
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.feedback_tv:
                // The context is cast to MainActivity here, so any other Activity would throw a
                // ClassCastException.
                FeedbackUtils.sendFeedback((MainActivity) context, null);
                dismiss();
                break;
            case R.id.repair_tv:
                // repair opens its own progress dialog before this dialog closes, so dismissing
                // here does not stop the repair.
                repair(mediaFileInfo);
                dismiss();
                break;
        }
    }

    private void repair(MediaFileInfo mediaFileInfo) {
        // Nothing happens without a context or a file to repair.
        if (context == null || mediaFileInfo == null) {
            return;
        }

        Activity context1 = (Activity) context;
        // A finishing activity cannot host the progress dialog, so the repair is skipped.
        if (context1.isFinishing()) {
            return;
        }

        // Only a selected file is repaired, and the flag is cleared first, so a second tap does
        // nothing until the file is selected again.
        if (mediaFileInfo.isSelected()) {
            mediaFileInfo.setSelected(false);
            ProgressDialog dialog = new ProgressDialog(context1);
            dialog.setTitle(context1.getString(R.string.repair) + "...");
            dialog.setMessage(null);
            dialog.setIndeterminate(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // With the default maximum of 100, the percents reported by onProgress map straight
            // onto the bar.
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
            RecordPathUtils.repairFile(mediaFileInfo.getPath(), RecordPathUtils.getRecordPath(mediaFileInfo.getPath()), true, new RecordPathUtils.RepairCallback() {
                @Override
                public void onComplete(String path, String message) {
                    // The refresh event is sent before the finishing check, so the media list is
                    // refreshed even if the activity is closing.
                    EventBus.getDefault().post(new MediaListRefreshEvent());
                    if (context == null || ((MainActivity) context).isFinishing()) {
                        return;
                    }
                    ScreenRecorderApp.getInstance().post(dialog::dismiss);
                }

                @Override
                public void onError(Exception e) {
                    if (context == null || ((MainActivity) context).isFinishing()) {
                        return;
                    }
                    ScreenRecorderApp.getInstance().post(dialog::dismiss);
                }

                @Override
                public void onProgress(int percents) {
                    if (context == null || ((MainActivity) context).isFinishing()) {
                        return;
                    }
                    // Progress that arrives after the dialog is closed is dropped.
                    ScreenRecorderApp.getInstance().post(() -> {
                        if (dialog.isShowing()) {
                            dialog.setProgress(percents);
                        }
                    });
                }
            });
        }
    }

    private void applyDescriptionLinks() {
        String spannableStr = context.getString(R.string.repair_desc);
        int reportLogStartIndex;
        int reportLogEndIndex;
        try {
            reportLogStartIndex = spannableStr.indexOf("\"");
            reportLogEndIndex = spannableStr.lastIndexOf("\"");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // This returns only when both indices are at most 0, for example -1 and -1 when the string
        // has no quote. A single quote gives start equal to end, which marks just that one
        // character.
        if (reportLogEndIndex <= 0 && reportLogStartIndex <= 0) {
            return;
        }
        SpannableString ss = new SpannableString(spannableStr);
        ss.length();
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#ED752F"));
        // The span end is exclusive, hence +1. With quotes at 10 and 25 the span covers 10 to 26,
        // which includes both quote marks.
        ss.setSpan(span1, reportLogStartIndex, reportLogEndIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ss.setSpan(underlineSpan, reportLogStartIndex, reportLogEndIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan span = new ClickableSpan() {
            @Override public void onClick(View view) {
                // Tapping the link opens the log report and closes this dialog.
                LogReportActivity.start(context);
                dismiss();
            }
        };
        ss.setSpan(span, reportLogStartIndex, reportLogEndIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        reportLogView.setMovementMethod(LinkMovementMethod.getInstance());
        // A white highlight replaces the default colour shown while the link is pressed.
        reportLogView.setHighlightColor(Color.parseColor("#ffffffff"));
        reportLogView.setText(ss);
    }
}
