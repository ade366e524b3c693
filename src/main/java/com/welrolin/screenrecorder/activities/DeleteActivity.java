package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.MediaFileProcessor;
import com.welrolin.screenrecorder.utils.MediaMover;
import com.welrolin.screenrecorder.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.DeleteSuccessEvent;

public class DeleteActivity extends AppActivity implements View.OnClickListener {
    private String filePath;
    private View containerView;
    private View confirmView;
    private View cancelView;
    private ProgressDialog progressDialog;
    private MediaFileProcessor fileDeleter;
    private boolean deleteStarted;
    private boolean canConfirm;

    /**
     * From a non-activity context NEW_TASK is added and startActivitySafely is used; a null or
     * empty path later makes confirm do nothing.
     */
    public static void launch(Context context, String filePath) {
        Intent intent = new Intent(context, DeleteActivity.class);
        intent.putExtra("FilePath", filePath);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_delete;
    }

    @Override
    public void initViews() {
        filePath = getIntent().getStringExtra("FilePath");
        canConfirm = true;
        deleteStarted = false;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        containerView = findViewById(R.id.container);
        confirmView = findViewById(R.id.confirm_tv);
        cancelView = findViewById(R.id.cancel_tv);
        containerView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.confirm_tv:
                clearContainerBackground();
                startDelete();
                break;
            case R.id.container:
                finish();
                break;
        }
    }

    private void clearContainerBackground() {
        if (containerView != null) {
            containerView.setBackground(null);
        }
    }

    /**
     * One non-cancelable indeterminate dialog is created lazily and reused, with only its message
     * updated on each call. It is skipped while finishing so no dialog attaches to a closing
     * window. With appendThreeDots, the delete string is shown followed by "...".
     */
    public void showProgress(int messageId, boolean appendThreeDots) {
        if (isFinishing()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        String message = getString(messageId);
        if (appendThreeDots) {
            message += "...";
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismissing here keeps the dialog from outliving the window, and nulling the processor makes
     * a later onPermissionNeeded skip its request.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        fileDeleter = null;
        super.onDestroy();
    }

    private void startDelete() {
        deleteStarted = true;

        if (isFinishing()) {
            return;
        }

        // With no path there is nothing to delete; the screen simply stays open.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        List<String> fileList = new ArrayList<>();
        fileList.add(filePath);

        // Because its finishing check runs inside this runnable, DeleteSuccessEvent is still
        // posted even when the screen is already closing.
        final Runnable successAction = new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                dismissProgress();
                ToastUtils.showToastById(R.string.delete_success);
                finish();
            }
        };

        fileDeleter = new MediaFileProcessor(fileList, new MediaFileProcessor.ProcessCallback() {
            @Override
            public void onComplete() {
                EventBus.getDefault().post(new DeleteSuccessEvent());
                fileDeleter = null;
                successAction.run();
            }

            @Override
            public void onFailure() {
                // Cleared before the finishing check, so the processor reference is dropped
                // whether or not the alert is shown.
                fileDeleter = null;

                if (isFinishing()) {
                    return;
                }

                dismissProgress();
                // The OK button has no handler of its own; closing the alert by any means fires
                // onDismiss, which finishes the activity.
                new AlertDialog.Builder(DeleteActivity.this).setTitle(R.string.delete_failed).setMessage(R.string.delete_failed_cant_write).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).setPositiveButton(R.string.ok, null).show();
            }

            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }

                showProgress(R.string.delete, true);
            }

            @Override
            public void onPermissionNeeded() {
                if (isFinishing()) {
                    return;
                }

                dismissProgress();

                // Null if onDestroy or a final callback already cleared it; otherwise the same
                // processor gets a PermissionRequest bound to this activity with request code
                // 52131.
                if (fileDeleter != null) {
                    fileDeleter.requestResult(new MediaMover.PermissionRequest(DeleteActivity.this), 52131);
                }
            }
        });
        fileDeleter.processFiles(true);
    }
}
