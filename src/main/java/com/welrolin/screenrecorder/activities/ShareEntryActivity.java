/*
 * Takes media sent to or opened with the app, makes sure storage write permission is granted,
 * turns the incoming intent into a file Uri and opens the editor class the subclass names, then
 * finishes. With permission, onCreate handles the intent directly; otherwise the answer arrives in
 * onRequestPermissionsResult, or in onResume after the settings action sets waitingForPermission.
 * resolveIntent takes the Uri from an ACTION_SEND stream extra or from VIEW/EDIT data. Content
 * whose path can't be used is copied to a cache file on a CopyUriTask thread, which posts
 * OpenEditorTask through the app. Otherwise OpenEditorTask runs at once; it holds the activity
 * weakly and does nothing if the activity is gone or finishing.
 */
package com.welrolin.screenrecorder.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.VideoEditorInitHelper;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.FileUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.UriUtils;
import com.welrolin.screenrecorder.widget.ActivityStack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Analytics;

/**
 * 编辑视频/图片
 */
public abstract class ShareEntryActivity extends AppActivity {
    private boolean waitingForPermission;
    /**
     * Static, so every instance shares it; it is set in onCreate and read by CopyUriTask on its
     * own thread, and the most recently created subclass decides the suffix.
     */
    private static String fileSuffix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before handleIntent, because the copy task builds its cache file name from
        // it.
        fileSuffix = getFileSuffix();
        if(PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // For the video entry, when openPendingResult returns true, the activity finishes
            // without looking at the intent.
            if(this instanceof ShareEntryVideoEdit && VideoEditorInitHelper.openPendingResult(this)) {
                finish();
                return;
            }
            handleIntent();
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The key is written in onRequestPermissionsResult, so its presence means a permission
            // result has come back before.
            boolean firstRequestPermission = preferences.contains("firstRequestP");
            // Holds the negation: true when the system would not show a rationale.
            boolean shouldShowRequestPermissionRationale = !shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            //之前已申请过，且系统不再显示权限说明
            if(firstRequestPermission && shouldShowRequestPermissionRationale){
                requestStoragePermission();
            } else {
                PermissionUtils.showPermissionDialog(this, false, null, 2);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first, so that only the resume right after the settings action rechecks the
        // permission.
        if (waitingForPermission) {
            waitingForPermission = false;

            if (PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                handleIntent();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(isFinishing())
            return;

        // Marks that a request has completed; onCreate reads this to choose which dialog to show.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putInt("firstRequestP", 1).apply();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 2 matches the request code passed to both permission dialogs.
        if (requestCode == 2 && PermissionUtils.verifyPermissions(grantResults)) {
            handleIntent();
        } else {
            finish();
        }
    }

    private void handleIntent() {
        resolveIntent(this, getIntent(), new OpenEditorTask(this));
    }

    private void openEditor(final Uri uri) {
        if (uri != null) {
            // An existing editor is finished first, and the new one is started 500 ms later, after
            // this entry activity has already called finish.
            if(ActivityStack.getInstance().hasActivity(getEditorClass())){
                ActivityStack.getInstance().finishActivity(getEditorClass());
                if(this instanceof ShareEntryVideoEdit) {
                    new VideoEditorInitHelper(this);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShareEntryActivity.this.startActivity(new Intent(ShareEntryActivity.this, getEditorClass()).setData(uri));
                    }
                }, 500);
            } else {
                startActivity(new Intent(this, getEditorClass()).setData(uri));
            }

        }
        // Runs in every case, so a null Uri just closes the entry screen without opening anything.
        finish();
    }

    private void onSettingsReturned(final View view) {
        // The view is ignored; the flag alone makes onResume recheck the permission.
        waitingForPermission = true;
    }

    private void requestStoragePermission(){
        PermissionUtils.showPermissionDialogWithAction(this, new PermissionUtils.PermissionAction() {
            @Override
            public void doAction(View view) {
                ShareEntryActivity.this.onSettingsReturned(view);
            }
        }, false, 2, null);
    }

    protected abstract Class getEditorClass();

    protected abstract String getFileSuffix();

    private static class OpenEditorTask implements Runnable {
        private final WeakReference<ShareEntryActivity> activityRef;

        @Nullable
        private Uri uri = null;

        private OpenEditorTask(ShareEntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            final ShareEntryActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.openEditor(this.uri);
        }
    }

    private static void resolveIntent(Context context, Intent intent, OpenEditorTask callback) {
        Uri uri = null;

        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (Intent.ACTION_SEND.equals(action)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                        uri = extras.getParcelable(Intent.EXTRA_STREAM);
                    }
                } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
                    uri = intent.getData();
                }

                if (uri != null) {
                    String mediaPath = UriUtils.getPathFromUri(context, uri);
                    // 无法直接使用该路径时，先把内容复制到缓存文件
                    if (!FileUtils.existsAsDirectory(mediaPath, false)) {
                        final CopyUriTask task = new CopyUriTask(uri, callback);
                        task.start();
                        return;
                    } else {
                        // The resolved path replaces the incoming Uri as a file Uri, so no copy is
                        // needed.
                        callback.uri = Uri.fromFile(new File(mediaPath));
                    }
                }
            }
        }

        // Reached synchronously when there is no intent, no action, an unsupported action or no
        // Uri; in those cases uri stays null.
        callback.run();
    }

    private static class CopyUriTask extends Thread {
        final private Uri sourceUri;
        final private OpenEditorTask callback;
        final private AtomicBoolean cancelled = new AtomicBoolean();

        private CopyUriTask(Uri uri, OpenEditorTask callback) {
            this.sourceUri = uri;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (this.cancelled.get()) {
                return;
            }

            // The name is the MD5 of the source Uri plus the suffix, for example hash + ".mp4", so
            // the same Uri reuses an existing cache file without copying it again.
            File file = new File(FileUtils.getCacheDirectory(ScreenRecorderApp.getAppContext()), FileUtils.md5Hash(this.sourceUri.toString()) + fileSuffix);
            if(!file.exists()){
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = ScreenRecorderApp.getAppContext().getContentResolver().openInputStream(this.sourceUri);
                    if (inputStream != null) {
                        fileOutputStream = new FileOutputStream(file);

                        int read;
                        byte[] buffer = new byte[1024 * 4];
                        while ((read = inputStream.read(buffer)) != -1) {
                            if (this.cancelled.get()) {
                                return;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                    } else {
                        // A null stream leaves nothing to copy; clearing file keeps the callback's
                        // Uri null.
                        file = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                } catch (Exception e){
                    Analytics.logException(e);
                    file = null;
                } finally {
                    FileUtils.closeQuietly(inputStream);
                    FileUtils.closeQuietly(fileOutputStream);
                }
            }

            // A cancellation seen here skips posting, so the editor is never opened from this
            // task.
            if (this.cancelled.get()) {
                return;
            }

            if (file != null) {
                this.callback.uri = Uri.fromFile(file);
            }

            // Posted through the app instead of being run on this copy thread.
            ScreenRecorderApp.getInstance().post(this.callback);
        }
    }
}
