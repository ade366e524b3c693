package com.jalralin.instashot.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welrolin.screenrecorder.R;

/**
 * Shown once an access was denied for good: tells why the app needs it and opens the app's
 * system settings, where it can still be allowed.
 */
public class PrimaryDialogFragment extends DialogFragment {

    /**
     * Subclasses override this to show another explanation in the same dialog.
     */
    protected int getMessageId() {
        return R.string.permission_desc;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(getMessageId())
                .setPositiveButton(R.string.open_setting, (dialog, which) -> openAppSettings())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void openAppSettings() {
        // The "package" scheme with this app's own package name opens the settings page of this
        // app, not the list of all apps.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().getPackageName(), null));
        // The settings screen opens in its own task, apart from this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
