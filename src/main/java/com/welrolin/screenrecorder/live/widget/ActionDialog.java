/*
 * Base for two-button dialogs: a subclass passes a layout that must contain confirm_tv and
 * cancel_tv, and a click on either button dismisses the dialog before telling the listener.
 */
package com.welrolin.screenrecorder.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;

/**
 * A live dialog with a confirm and a cancel button: both close it; the listener hears which one.
 */
public class ActionDialog extends Dialog implements View.OnClickListener {

    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }

    private OnActionListener listener;

    protected ActionDialog(@NonNull Context context, int layoutId) {
        super(context, R.style.custom_dialog);
        setContentView(layoutId);
        // Both ids are looked up in the given layout, so each layout passed in must contain both
        // buttons.
        findViewById(R.id.confirm_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so the dialog closes even when no listener is set; any view
        // other than confirm_tv counts as cancel.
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
