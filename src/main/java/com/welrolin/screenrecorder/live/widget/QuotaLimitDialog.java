package com.welrolin.screenrecorder.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;

/**
 * Tells that the YouTube API quota of the day is used up. Both buttons close it; the listener
 * hears which one.
 */
public class QuotaLimitDialog extends Dialog implements View.OnClickListener {

    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }

    private OnActionListener listener;

    public QuotaLimitDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_quota_limit);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.confirm_tv) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }
}
