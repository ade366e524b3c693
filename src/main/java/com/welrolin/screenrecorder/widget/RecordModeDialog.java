/*
 * Builds a single-choice dialog between the default and the performance recorder, preselected from
 * the stored BasicScreenRecorderMode flag. A pick saves the flag, closes the dialog, and then
 * tells the listener.
 */
package com.welrolin.screenrecorder.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.PrefsUtils;

/**
 * Chooses the recorder: the default one, or the performance (basic) mode, stored as
 * "BasicScreenRecorderMode", which the countdown reads to pick the recording service.
 */
public class RecordModeDialog {

    public interface RecordModeListener {
        void onRecordModeSelected(boolean hdMode);
    }

    private final Context context;
    private RecordModeListener listener;
    /**
     * Holds the last dialog shown, so isShowing reports only on that one.
     */
    private AlertDialog dialog;

    public RecordModeDialog(Context context) {
        this.context = context;
    }

    public void setRecordModeListener(RecordModeListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        boolean basic = PrefsUtils.getPreferences(context).getBoolean("BasicScreenRecorderMode", false);
        // Each call to show builds a new dialog and overwrites the reference.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.record_mode)
                .setSingleChoiceItems(new CharSequence[]{context.getString(R.string.record_mode_default),
                        context.getString(R.string.record_mode_performance)}, basic ? 1 : 0, (d, which) -> {
                    // hdMode is true for the second item, the performance one. That same value is
                    // saved as BasicScreenRecorderMode and passed to the listener.
                    boolean hdMode = which == 1;
                    PrefsUtils.getPreferences(context).edit().putBoolean("BasicScreenRecorderMode", hdMode).apply();
                    d.dismiss();
                    if (listener != null) listener.onRecordModeSelected(hdMode);
                })
                .show();
    }
}
