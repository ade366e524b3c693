/*
 * A dialog that asks the user to allow record access and reports the outcome to a listener. Both
 * buttons first dismiss the dialog, then log an analytics event and call the listener: allow calls
 * onAllowAccess, close calls onDismissAccess. Cancelling the dialog, for example with back, also
 * calls onDismissAccess, and every dismissal logs a Dismiss event. The listener is optional, and
 * each call to it checks for null.
 */
package com.jalralin.instashot.fragment.video;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.instashot.fragment.common.CommonDialogFragment;
import com.welrolin.screenrecorder.R;

/**
 * 引导用户同意存储空间权限对话框
 */
public class AllowRecordAccessFragment extends CommonDialogFragment implements View.OnClickListener {
    private TextView allowButton;
    private ImageView closeButton;
    /**
     * Set through setListener; may stay null, and then taps only dismiss the dialog and log
     * events.
     */
    private AllowRecordAccessListener listener;

    @Override
    protected DialogContentBuilder configure(DialogContentBuilder builder) {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.allow_record_access_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        allowButton = view.findViewById(R.id.btn_allow_storage_access);
        closeButton = view.findViewById(R.id.btn_close);
        allowButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The close icon is tinted a light grey in code, whatever tint the layout gives it.
        closeButton.setColorFilter(Color.parseColor("#e2e2e2"));
    }

    public void setListener(AllowRecordAccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing with state loss allowed lets a tap after the state is saved still close the
        // dialog; any exception is only printed so the listener still runs.
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (v.getId()) {
            case R.id.btn_allow_storage_access:
                Analytics.logEvent(localizedContext, "AllowRecordAccessFragment", "AllowRecordAccess", "OK");
                if (listener != null) {
                    listener.onAllowAccess();
                }
                break;
            case R.id.btn_close:
                Analytics.logEvent(localizedContext, "AllowRecordAccessFragment", "AllowRecordAccess", "Close");
                if (listener != null) {
                    listener.onDismissAccess();
                }
            // A close tap dismisses the dialog rather than cancelling it, so onCancel does not run
            // and onDismissAccess is called once.
            break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, including after allow and close taps, so each of those logs
        // both its own event and this Dismiss event.
        Analytics.logEvent(localizedContext, "AllowRecordAccessFragment", "AllowRecordAccess", "Dismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A cancel, by back or by touching outside, is treated the same as tapping close.
        if (listener != null) {
            listener.onDismissAccess();
        }
    }

    public interface AllowRecordAccessListener {
        void onDismissAccess();
        void onAllowAccess();
    }
}
