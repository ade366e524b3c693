/*
 * Shows a dialog that asks the user to grant access and reports the choice to a listener. The
 * layout's allow and close buttons both go to onClick. It dismisses the dialog first, logs an
 * analytics event, then calls onAllow or onClose on the listener if one was set. The allow
 * button's label depends on the current permissions: when storage is granted but the camera is
 * not, it asks for camera access. Cancelling the dialog also reports onClose, and every dismissal
 * logs a Dismiss event.
 */
package com.jalralin.instashot.fragment;

import android.Manifest;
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

import pub.devrel.easypermissions.EasyPermissions;

public class AllowStorageAccessFragment extends CommonDialogFragment implements View.OnClickListener {

    private TextView allowButton;
    private ImageView closeButton;
    private StorageAccessListener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.allow_storage_access_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allowButton = view.findViewById(R.id.btn_allow_storage_access);
        closeButton = view.findViewById(R.id.btn_close);
        allowButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        closeButton.setColorFilter(Color.parseColor("#e2e2e2"));
        // Must run after allowButton is bound above, because it sets that button's text.
        updateButtonText();
    }

    public void setListener(StorageAccessListener listener) {
        this.listener = listener;
    }

    private void updateButtonText() {
        // Example: storage granted with camera denied gives the camera label; any other mix,
        // including both granted or both denied, gives the storage label.
        if (EasyPermissions.hasPermissions(localizedContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
         && !EasyPermissions.hasPermissions(localizedContext, Manifest.permission.CAMERA)) {
            allowButton.setText(com.jalralin.instashot.R.string.allow_camera_access);
        } else {
            allowButton.setText(com.jalralin.instashot.R.string.allow_storage_access);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first so the dialog closes even when no listener is set; a failure here
        // is only printed, so the click is still reported below.
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int id = v.getId();
        if (id == R.id.btn_allow_storage_access) {
            Analytics.trackEvent(localizedContext, "AllowStorageAccessFragment", "AllowStorageAccess", "OK");
            if (listener != null) {
                listener.onAllow();
            }
        } else if (id == R.id.btn_close) {
            Analytics.trackEvent(localizedContext, "AllowStorageAccessFragment", "AllowStorageAccess", "Close");
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Analytics.trackEvent(localizedContext, "AllowStorageAccessFragment", "AllowStorageAccess", "Dismiss");
    }

    @Override
    protected CommonDialogFragment.DialogContentBuilder configure(CommonDialogFragment.DialogContentBuilder builder) {
        // Returns null instead of a builder; the dialog's view comes from the layout inflated in
        // onCreateView.
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            // A cancel is reported to the listener like the close button, but without the Close
            // analytics event; onDismiss still logs Dismiss.
            listener.onClose();
        }
    }

    /**
     * Receives the user's choice; onClose covers both the close button and cancelling the dialog.
     */
    public interface StorageAccessListener {
        void onAllow();
        void onClose();
    }

}
