/*
 * Routes the app before the splash screen: it turns night mode off, matches the stored camera and
 * screenshot options against current permissions, and then either starts FloatingService directly
 * or opens SplashActivity. All of this happens in initData, which always ends with finish, so this
 * screen never stays open.
 */
package com.welrolin.screenrecorder.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.FloatingFaceCamService;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import unnamed.OverlayPermissionHelper;

public class SplashBeforeActivity extends AppActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SplashBeforeActivity.class);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivityFromContext(context, intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_before;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        ScreenRecorderApp.getInstance().setNightMode(false);
        boolean hasOverlayPermission = OverlayPermissionHelper.getInstance().hasOverlayPermission(this);
        SharedPreferences prefs = PrefsUtils.getPrefs(this);
        boolean openCameraFlag = prefs.getBoolean("OpenCamera", false);

        boolean canOpenCamera;
        boolean canOpenScreenShot;
        // Without overlay permission both features are treated as off, whatever the stored
        // settings say.
        if (hasOverlayPermission) {
            canOpenCamera = PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);
            canOpenScreenShot = PrefsUtils.getPrefs(this).getBoolean("OpenScreenShotView", false);
        } else {
            canOpenCamera = false;
            canOpenScreenShot = false;
        }

        // A stored camera option that can no longer be honored is cleared, for example OpenCamera
        // true with the camera permission revoked; when it can be honored, the face-cam service
        // starts with an empty action.
        if (openCameraFlag && (!hasOverlayPermission || !canOpenCamera)) {
            //无法打开摄像头功能
            PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenCamera", false).apply();
        } else if (openCameraFlag) {
            FloatingFaceCamService.startWithAction(this, "");
        }

        // The screenshot option only leads to setRewardedEnabled(true) when overlay permission is
        // present; nothing is reset otherwise.
        if (hasOverlayPermission) {
            if (canOpenScreenShot) {
                ScreenRecorderApp.getInstance().setRewardedEnabled(true);
            }
        }
        // FloatingService is started directly only when the mic is not enabled, overlay is
        // allowed, both FloatingService checks permit it, storage write permission is held and
        // HaveEntryApp is set; every other combination opens SplashActivity.
        if (!ScreenRecorderApp.getInstance().isMicEnabled() && hasOverlayPermission && !FloatingService.flagFromAction && !FloatingService.shouldHideFloatView()) {
            boolean hasWriteExternalStoragePermission = PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission && PrefsUtils.getPrefs(this).getBoolean("HaveEntryApp", false)) {
                FloatingService.startAction(this, "ACTION_NORMAL_WITH_OPTION_OPEN");
            } else {
                startActivity(new Intent(this, SplashActivity.class));
            }
        } else {
            startActivity(new Intent(this, SplashActivity.class));
        }
        // Finishing after whichever start was chosen keeps this screen out of the back stack.
        finish();
    }
}
