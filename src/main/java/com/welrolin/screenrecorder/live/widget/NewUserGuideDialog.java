package com.welrolin.screenrecorder.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;

/**
 * For accounts that have never streamed on YouTube: explains that live streaming must first be
 * enabled on YouTube. Confirm goes there; both buttons close it.
 */
public class NewUserGuideDialog extends Dialog implements View.OnClickListener {

    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }

    private OnActionListener listener;

    public NewUserGuideDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_new_user_guide);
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
