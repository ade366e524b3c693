/*
 * Subclasses supply the layout, argument reading, view setup and target class, and onCreate calls
 * them in that order after setting the app's live mode. A subclass calls checkPermission and then
 * requestRecordPermissions, which either asks for the microphone or goes straight to
 * startCaptureFlow. The permission reply always continues to the screen-capture prompt. A granted
 * capture is stored in the app object before the live service starts with pushAddress.
 */
package com.welrolin.screenrecorder.live.sdk.screen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.utils.PermissionUtils;

/**
 * Start screen of a live platform: binds its layout, asks for the microphone and for screen
 * capture, then starts LiveScreenRecordService, which streams to pushAddress. The app's live mode
 * (getBitrate) is 1 for RTMP and 2 for YouTube while such a screen is open.
 */
public abstract class LiveBaseActivity extends AppCompatActivity {

    /**
     * Separate request codes keep the permission reply and the capture reply apart in their
     * callbacks.
     */
    private static final int REQUEST_RECORD_AUDIO = 2;
    private static final int REQUEST_SCREEN_CAPTURE = 3;

    /** The rtmp address the live service streams to. */
    String pushAddress;

    private boolean permissionBlocked;

    abstract int getLayoutResId();

    abstract void onReadArguments(@Nullable Bundle savedInstanceState);

    abstract void setupViews();

    abstract Class getLiveTargetClass();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any target other than the RTMP screen counts as mode 2.
        ScreenRecorderApp.getInstance().setBitrate(getLiveTargetClass() == StartRTMPLiveScreenActivity.class ? 1 : 2);
        setContentView(getLayoutResId());
        onReadArguments(savedInstanceState);
        setupViews();
    }

    /** The singleTask screen brought back for another live takes its live mode again. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ScreenRecorderApp.getInstance().setBitrate(getLiveTargetClass() == StartRTMPLiveScreenActivity.class ? 1 : 2);
    }

    /**
     * Whether the permission is held; when not, notes whether the system may still be asked (first
     * ask, or the rationale is due) or the user has blocked it.
     */
    boolean checkPermission(int requestCode, String permission, String preferenceKey) {
        // Example: on a first ask the preference key is absent, so permissionBlocked is false and
        // the system will be asked.
        boolean granted = PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), permission);
        if (!granted) {
            boolean firstAsk = !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains(preferenceKey);
            // Blocked means the key already exists and, on M and up, no rationale is due. Below M,
            // blocked is true as soon as the key exists.
            permissionBlocked = !(firstAsk || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permission)));
        }
        return granted;
    }

    /** A blocked microphone streams without sound; otherwise the system is asked. */
    void requestRecordPermissions() {
        // Below M, permissions are granted at install, so no runtime request is made.
        if (permissionBlocked || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startCaptureFlow();
        } else {
            requestPermissions(PermissionUtils.audioPermissions, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // Records that the microphone was asked for once; checkPermission treats the presence
            // of a key as asked before when it is given this key.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putInt("firstRequestPRecordAudio", 1).apply();
            // Granted or not, the live goes on; the service checks the microphone itself.
            startCaptureFlow();
        }
    }

    void startCaptureFlow() {
        // A screen that is already finishing does not open the capture prompt.
        if (isFinishing()) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        // A cancel, or a missing result intent, counts as a refusal.
        if (resultCode != RESULT_OK || data == null) {
            handleCaptureDenied();
            return;
        }
        // The app keeps the capture result code in its screen density field, as the record
        // services read it.
        ScreenRecorderApp app = ScreenRecorderApp.getInstance();
        app.setScreenDensity(resultCode);
        app.setProjectionIntent(data);
        app.setProjectionManager((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        // Set on success and cleared again by handleCaptureDenied.
        app.setBitrateAuto(true);

        // The service gets the start action and the push address as an extra. The address is sent
        // as the subclass set it, null included.
        Intent intent = new Intent(this, LiveScreenRecordService.class);
        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
        intent.putExtra("PushAddress", pushAddress);
        startService(intent);
    }

    /** The user refused screen capture: nothing is streamed. */
    protected void handleCaptureDenied() {
        // This base only clears the auto flag; a subclass may override it to do more.
        ScreenRecorderApp.getInstance().setBitrateAuto(false);
    }
}
