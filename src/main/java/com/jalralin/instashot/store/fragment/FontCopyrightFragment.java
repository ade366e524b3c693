package com.jalralin.instashot.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.fragment.common.CommonDialogFragment;
import com.jalralin.instashot.fragment.common.FragmentCallback;
import com.jalralin.instashot.fragment.common.TargetCallback;
import com.jalralin.utils.IntentUtils;
import com.welrolin.screenrecorder.R;

public class FontCopyrightFragment extends CommonDialogFragment {

    private TextView cancelButton;
    private TextView downloadButton;
    private TextView licenseTextView;
    private TextView copyRightDescTextView;

    private final String TAG = "FontCopyrightFragment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_font_copyright_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelButton = view.findViewById(R.id.cancelButton);
        downloadButton = view.findViewById(R.id.downloadButton);
        licenseTextView = view.findViewById(R.id.licenseTextView);
        copyRightDescTextView = view.findViewById(R.id.copyRightDescTextView);

        // The label comes from localizedContext, so it follows the app's chosen language.
        String sourceString = localizedContext.getString(com.jalralin.instashot.R.string.license);
        SpannableString spannableString = new SpannableString(sourceString);
        // The underline spans the whole label, from 0 to its length, so the text reads as a link.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

        licenseTextView.setText(spannableString);

        cancelButton.setOnClickListener(this::onCancelClick);
        downloadButton.setOnClickListener(this::onDownloadClick);
        licenseTextView.setOnClickListener(this::onLicenseClick);
    }

    @Override
    protected DialogContentBuilder configure(DialogContentBuilder builder) {
        return null;
    }

    private void onCancelClick(View view) {
        // A failing dismiss is only printed, so the listeners below are still told about the
        // click.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (TargetCallback callback : getCallbacks()) callback.onNegativeClick(4107);
    }

    private void onDownloadClick(View view) {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The arguments go to the handlers unchanged, so they get back whatever the caller put in
        // when it opened the dialog.
        for (FragmentCallback callback : getHandlers()) callback.onPositiveClick(4107, getArguments());
    }

    private void onLicenseClick(View view) {
        // Does nothing when the activity is gone or finishing, or when no license URL was given.
        if (getActivity() != null && !getActivity().isFinishing() && !TextUtils.isEmpty(getLicenseUrl())) {
            try {
                Intent viewIntent = IntentUtils.viewUrlIntent(getLicenseUrl());
                getActivity().startActivity(viewIntent);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to start the viewer, for example when nothing can handle the URL, is
                // logged rather than crashing the dialog.
                Logger.error(TAG, "open web browser occur exception", e);
            }
        }
    }

    private String getLicenseUrl() {
        // Returns null both when there are no arguments and when the key is absent.
        return getArguments() !=  null ? getArguments().getString("Key.License.Url", null) : null;
    }
}
