/*
 * Asks for the runtime permission chosen by an int type extra: 3 means camera, 5 means audio, and
 * any other value runs the storage-then-audio flow, where 2 marks a screenshot. A grant then
 * starts recording, the face camera or a screenshot action, and the activity finishes.
 * checkPermission decides whether the system dialog may be requested, based on a first-request
 * preference key and the rationale check; otherwise a custom dialog is shown. The request codes
 * are 1 for camera, 2 for storage, 4 for audio during recording and 5 for audio alone. Results
 * arrive through onRequestPermissionsResult, and through onActivityResult with the same codes.
 */
package com.welrolin.screenrecorder.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.FloatingFaceCamService;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.widget.AudioSourcePanel;

import org.greenrobot.eventbus.EventBus;

import unnamed.FloatViewDisplayEvent;

public class RequestPermissionActivity extends BaseActivity2{

    private boolean permissionBlocked = false;
    private int pendingRequestType = -1;

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK and goes through
     * DisplayUtils.startActivitySafely.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putExtra("StartRequestPermissionActivityType", type);

         if(!(context instanceof Activity)){
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             DisplayUtils.startActivitySafely(context, intent);
         } else {
             context.startActivity(intent);
         }
    }

    /**
     * The type defaults to 1, which matches none of these helpers, so a missing extra runs the
     * recording flow.
     */
    private boolean isScreenshotRequest() {
        return getIntent().getIntExtra("StartRequestPermissionActivityType", 1) == 2;
    }

    private boolean isCameraRequest() {
        return getIntent().getIntExtra("StartRequestPermissionActivityType", 1) == 3;
    }

    private boolean isAudioRequest() {
        return getIntent().getIntExtra("StartRequestPermissionActivityType", 1) == 5;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        DisplayUtils.setStatusBarColor(this, 0);

        if (isCameraRequest()) {
            if (checkPermission(3, Manifest.permission.CAMERA, "firstRequestPOpenCamera")) {
                onCameraPermissionGranted();
            } else {
                requestCameraPermission();
            }

        } else if (isAudioRequest()) {
            if (checkPermission(2, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio")) {
                onAudioPermissionGranted();
            } else {
                requestAudioPermission();
            }

        } else {
            // When storage is already granted for a screenshot request, it finishes without
            // starting a shot, unlike the grant path in onRequestPermissionsResult.
            if (checkPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, "firstRequestP")) {
                if (isScreenshotRequest()) {
                    finish();
                    return;
                }

                // Recording also wants audio. If audio is already granted recording starts at
                // once; otherwise requestAudioOrSkip decides whether to ask first.
                if (checkPermission(2, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio")) {
                    onStoragePermissionGranted();
                } else {
                    requestAudioOrSkip();
                }
            } else {
                requestStoragePermission();
            }
        }
    }

    /**
     * Returns whether the permission is granted and, if not, updates permissionBlocked. A missing
     * preference key means a first ask, and that or a true rationale leaves it unblocked. After an
     * earlier request with a false rationale it counts as blocked. A granted permission leaves
     * permissionBlocked unchanged.
     */
    private boolean checkPermission(int requestCode, String permission, String preferenceKey) {
        pendingRequestType = -1;

        boolean isPGranted = PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), permission);
        if (!isPGranted) {
            boolean firstAsk = !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains(preferenceKey);
            if (firstAsk || shouldShowRequestPermissionRationale(permission)) {
                pendingRequestType = requestCode;
                permissionBlocked = false;
            } else {
                permissionBlocked = true;
            }
        }
        return isPGranted;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each true posted here is matched by a false after a permission result and again in
        // onDestroy.
        EventBus.getDefault().post(new FloatViewDisplayEvent(true));
    }

    /**
     * Re-checks permissions when a result returns: codes 2 and 4 check storage and start the
     * storage flow without an audio check, 1 checks camera and 5 checks audio. A denial finishes
     * the activity, and below M nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 || requestCode == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, "firstRequestP")) {
                    onStoragePermissionGranted();
                } else {
                    finish();
                }
            }

        } else if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission(3, Manifest.permission.CAMERA, "firstRequestPOpenCamera")) {
                    onCameraPermissionGranted();
                } else {
                    finish();
                }
            }

        } else if (requestCode == 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission(2, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio")) {
                    onAudioPermissionGranted();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] resultValues) {
        if (isFinishing()) {
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, resultValues);
        EventBus.getDefault().post(new FloatViewDisplayEvent(false));

        // Each branch stores its first-request key, so the next checkPermission treats a false
        // rationale as blocked instead of a first ask.
        if (requestCode == 2) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putInt("firstRequestP", 1)
                    .apply();

            if (PermissionUtils.verifyPermissions(resultValues)) {
                if (isScreenshotRequest()) {
                    FloatingService.startAction(this, "ACTION_START_SHOT_FROM_NOTIFICATION");
                    finish();
                    return;
                }

                if (checkPermission(2, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio")) {
                    onStoragePermissionGranted();
                } else {
                    requestAudioOrSkip();
                }
            } else {
                // On a storage denial the service syncs its record state, and for screenshots the
                // screenshot view is shown again before finishing.
                FloatingService.syncRecordState();
                if (isScreenshotRequest()) {
                    FloatingService.startAction(ScreenRecorderApp.getInstance(), "ACTION_SHOW_SCREEN_SHOT_VIEW");
                }
                finish();
            }

        } else if (requestCode == 4) {
            if (PermissionUtils.verifyPermissions(resultValues)) {
                AudioSourcePanel.resetAudioSettings(this);
            }
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putInt("firstRequestPRecordAudio", 1).apply();
            onStoragePermissionGranted();

        } else if (requestCode == 1) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putInt("firstRequestPOpenCamera", 1).apply();

            if (PermissionUtils.verifyPermissions(resultValues)) {
                onCameraPermissionGranted();
            } else {
                finish();
            }

        } else if (requestCode == 5) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("firstRequestPRecordAudio", 1).apply();

            if (PermissionUtils.verifyPermissions(resultValues)) {
                onAudioPermissionGranted();
            } else {
                finish();
            }
        }
    }

    /**
     * When blocked, it shows the custom dialog for type 2, which finishes on dismiss. Otherwise it
     * asks the system with code 5 on M and above.
     */
    private void requestAudioPermission() {
        if (isFinishing()) {
            return;
        }

        if (permissionBlocked) {
            PermissionUtils.showPermissionDialogWithAction(this, null, true, 2, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PermissionUtils.audioPermissions, 5);
        }
    }
    private void requestCameraPermission() {
        if (isFinishing()) {
            return;
        }

        if (permissionBlocked) {
            PermissionUtils.showPermissionDialogWithAction(this, null, true, 3, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PermissionUtils.cameraPermissions, 1);
        }
    }
    private void requestStoragePermission() {
        if (isFinishing()) {
            return;
        }

        if (permissionBlocked) {
            PermissionUtils.showPermissionDialogWithAction(this, null, true, 1, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    FloatingService.startAction(ScreenRecorderApp.getInstance(), "ACTION_SHOW_SCREEN_SHOT_VIEW");
                    finish();
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PermissionUtils.storagePermissions, 2);
        }
    }
    /**
     * Recording may start without audio. When blocked, Q and above still request with code 4,
     * whose handler starts recording either way, while older versions start at once. When not
     * blocked, it requests on M and above and starts directly below M.
     */
    private void requestAudioOrSkip() {
        if (isFinishing()) {
            return;
        }

        if (permissionBlocked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestPermissions(PermissionUtils.audioPermissions, 4);
            } else {
                onStoragePermissionGranted();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PermissionUtils.audioPermissions, 4);
        } else {
            onStoragePermissionGranted();
        }
    }

    /**
     * The toast appears only when the settings flag from getFirst is true; the activity finishes
     * either way.
     */
    private void onAudioPermissionGranted() {
        if (ScreenRecorderApp.getInstance().getSettings().getFirst()) {
            ToastUtils.showToastById(R.string.sound_available_in_the_next);
        }
        finish();
    }
    /**
     * Saves the OpenCamera preference before starting the face camera service with an empty
     * action.
     */
    private void onCameraPermissionGranted() {
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenCamera", true).apply();
        FloatingFaceCamService.startWithAction(this, "");
        finish();
    }
    /**
     * Screenshot requests finish here without recording; the shot itself is started in
     * onRequestPermissionsResult.
     */
    private void onStoragePermissionGranted() {
        if (!isScreenshotRequest()) {
            startRecord();
        }
        finish();
    }

    private void startRecord() {
        if (isFinishing()) {
            return;
        }
        StartRecordActivity.startRecording(this, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new FloatViewDisplayEvent(false));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_request_permission;
    }
}
