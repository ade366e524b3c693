/*
 * Shows the post-recording dialog from dialog_record_succeed, with close, share, edit, delete and
 * thumbnail controls. Taps go to the optional RecordResultListener. Close only dismisses and share
 * keeps the dialog open, while edit, delete and thumbnail call the listener and then dismiss.
 */
package com.welrolin.screenrecorder.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.welrolin.screenrecorder.R;

public class RecordResultDialog extends Dialog implements View.OnClickListener {

    private TextView titleTextView;
    private View closeIcon;
    private View shareIcon;
    private View editIcon;
    private View deleteIcon;
    private AppCompatImageView thumbnailIcon;
    private View playIcon;
    private FrameLayout adContainer;
    /**
     * May stay null, and each case that dismisses still does so without a listener.
     */
    private RecordResultListener listener;

    public interface RecordResultListener {

        void onShareClick();

        void onEditClick();

        void onDeleteClick();

        void onThumbnailClick();

    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.listener = listener;
    }

    /**
     * Views are looked up right after setContentView, so the layout must contain every id that
     * gets a click listener.
     */
    public RecordResultDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_record_succeed);
        titleTextView = findViewById(R.id.title_tv);
        closeIcon = findViewById(R.id.close_iv);
        shareIcon = findViewById(R.id.share_iv);
        editIcon = findViewById(R.id.edit_iv);
        deleteIcon = findViewById(R.id.delete_iv);
        thumbnailIcon = findViewById(R.id.video_thumb_nail_iv);
        playIcon = findViewById(R.id.play_iv);
        adContainer = findViewById(R.id.ad_container);

        closeIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        thumbnailIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                dismiss();
                break;

            // Share leaves the dialog showing, so the user can still edit or delete afterwards.
            case R.id.share_iv:
                if (listener != null) {
                    listener.onShareClick();
                }
                break;

            // The listener runs before dismiss, while the dialog is still showing.
            case R.id.edit_iv:
                if (listener != null) {
                    listener.onEditClick();
                }
                dismiss();
                break;

            case R.id.delete_iv:
                if (listener != null) {
                    listener.onDeleteClick();
                }
                dismiss();
                break;

            case R.id.video_thumb_nail_iv:
                if (listener != null) {
                    listener.onThumbnailClick();
                }
                dismiss();
                break;
        }
    }

}
