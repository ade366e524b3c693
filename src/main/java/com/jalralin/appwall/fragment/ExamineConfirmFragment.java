/*
 * Shows a dialog reporting how many items failed an examination, a count read from the arguments
 * bundle, with one button that closes the dialog and then reports a result code to every
 * registered handler. The layout is inflated directly in onCreateView, views are bound in
 * onViewCreated, and the dialog style comes from getTheme.
 */
package com.jalralin.appwall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalralin.instashot.fragment.common.CommonDialogFragment;
import com.jalralin.instashot.fragment.common.FragmentCallback;
import com.welrolin.screenrecorder.R;

public class ExamineConfirmFragment extends CommonDialogFragment {
    private AppCompatTextView confirmButton;
    private AppCompatTextView resultTextView;

    @Override
    protected DialogContentBuilder configure(DialogContentBuilder builder) {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_examine_error_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = view.findViewById(R.id.examineConfirm);
        resultTextView = view.findViewById(R.id.examineResultTextView);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Dismissal errors are caught and printed so the handlers below are still
                    // notified.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (FragmentCallback handler : getHandlers()) {
                    // Each handler receives the fixed code 4115 together with the same arguments
                    // bundle the dialog was given.
                    handler.onDialogResult(4115, getArguments());
                }
            }
        });
        // The localized examine_result format string takes the failed count as its argument; when
        // the dialog has no arguments the count shown is -1.
        resultTextView.setText(String.format(localizedContext.getString(com.jalralin.instashot.R.string.examine_result), getFailedCount()));
    }

    private int getFailedCount() {
        return null != getArguments() ? getArguments().getInt("Key.Examine.Failed.Count") : -1;
    }

    @Override
    public int getTheme() {
        return com.jalralin.instashot.R.style.Confirm_Examine_Dialog;
    }
}
