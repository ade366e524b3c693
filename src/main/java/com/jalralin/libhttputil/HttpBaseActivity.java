/*
 * Activity base that dismisses its loading dialog every time it pauses and releases its API client
 * on destroy, clearing each reference so a repeated call does nothing.
 */
package com.jalralin.libhttputil;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ApiClient;
import unnamed.LoadingDialog;

public abstract class HttpBaseActivity extends AppCompatActivity {

    private ApiClient apiClient;
    private LoadingDialog loadingDialog;

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != apiClient) {
            apiClient.release();
            apiClient = null;
        }
    }

    public void dismissLoadingDialog() {
        if (null != loadingDialog) {
            try {
                loadingDialog.dismiss();
                // The reference is cleared only after a successful dismiss; if dismiss throws, the
                // trace is printed and the dialog is kept so a later call retries.
                loadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
