/*
 * Shows a non-cancelable loading dialog with a progress bar and a message line whose text callers
 * can replace through setMessage. Views are looked up in onViewCreated, so setMessage only takes
 * effect once the view exists.
 */
package com.jalralin.appwall.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalralin.instashot.fragment.common.CommonDialogFragment;
import com.welrolin.screenrecorder.R;

public class PreExamineFragment extends CommonDialogFragment {
    private final String tag = "PreExamineFragment";

    private ProgressBar progressBar;
    private AppCompatTextView messageView;

    @Override
    protected DialogContentBuilder configure(DialogContentBuilder builder) {
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before the dialog is built so that back presses and outside touches cannot close it
        // while loading.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_examine_loading_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.examineProgressbar);
        messageView = view.findViewById(R.id.examineTextView);
    }

    public void setMessage(String txt) {
        // Calls made before onViewCreated has bound the message view are dropped, not queued.
        if (null != messageView) {
            messageView.setText(txt);
        }
    }

    @Override
    public int getTheme() {
        return com.jalralin.instashot.R.style.Pre_Examine_Dialog;
    }
}
