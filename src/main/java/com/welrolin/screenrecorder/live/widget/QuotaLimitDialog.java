package com.welrolin.screenrecorder.live.widget;

import android.content.Context;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;

/**
 * Tells that the YouTube API quota of the day is used up.
 */
public class QuotaLimitDialog extends ActionDialog {

    /**
     * Buttons and listener come from ActionDialog; this class only picks the layout.
     */
    public QuotaLimitDialog(@NonNull Context context) {
        super(context, R.layout.dialog_quota_limit);
    }
}
