/*
 * Shows a full-screen, dimmed overlay panel of recording tools and routes each switch and row tap
 * to preferences, floating services and EventBus events. The panel holds screenshot, face camera,
 * brush and audio controls, plus either an orientation row or live comment and audience switches.
 * showTools checks overlay permission and the static isAdded flag. The constructor builds the
 * window parameters and registers orientation and system-dialog receivers, and showWindow inflates
 * the normal or live layout, starts a zoom-in and adds the view. closeDelayed leads to
 * hideWithAnimation, which unregisters the receivers, shrinks the panel and removes the view when
 * the shrink ends; rows that open another selection window call removeWindow, which removes the
 * view at once.
 */
package com.welrolin.screenrecorder.widget;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.RequestPermissionActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.sdk.screen.LiveSettingsActivity;
import com.welrolin.screenrecorder.services.FloatingFaceCamService;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.AudioConfig;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppSettings;
import unnamed.Analytics;
import unnamed.CheckEvent;
import unnamed.LiveAudienceFloat;
import unnamed.LiveCommentOverlay;
import unnamed.OverlayPermissionHelper;
import unnamed.SelectionEvent;
import unnamed.ToggleEvent;
import unnamed.VisibilityEvent;

public class ToolsWindow extends BaseOrientationControlWindowView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View screenShotAnimView;
    private Switch screenShotSwitch;
    private Switch cameraSwitch;
    private View screenShotRow;
    private View cameraRow;
    private View brushRow;
    private Switch brushSwitch;
    private View closeView;
    private View selectOrientationView;
    private RelativeLayout rootLayout;
    private WindowManager.LayoutParams layoutParams;

    private Animation zoomInAnimation;

    /**
     * Static, so it is shared by every instance and lets showTools refuse a second panel. It is
     * set only after addView succeeds and is cleared by both removal paths.
     */
    private static boolean isAdded;
    private View container;
    private View screenShotView;
    private View toolsContent;
    private ScrollView toolsScrollView;
    private View orientationRow;
    private TextView orientationText;
    private TextView audioSourceText;

    private int orientation;
    private boolean permissionRequested;
    /**
     * Guards hideWithAnimation so repeated close requests start only one shrink animation. The
     * animation's end callback resets it.
     */
    private boolean isDismissing;
    private ImageView orientationIcon;
    private WindowManager windowManager;
    private SystemDialogReceiver dialogReceiver;
    /**
     * Height cap in pixels for the scroll view in landscape, converted from 250 dp in the
     * constructor.
     */
    private int maxHeight;

    private View shareLiveRow;
    private Switch commentSwitch;
    private Switch audienceSwitch;

    private boolean recordWithAudio;
    private View microphoneRow;
    private Switch microphoneSwitch;
    private int pendingRequestCode = -1;

    /**
     * Without overlay permission this only requests it and returns, so the caller must call again
     * after it is granted. If a panel is already added it does nothing.
     */
    public static void showTools(Context context) {
        if (!OverlayPermissionHelper.getInstance().canDrawOverlays(context)) {
            OverlayPermissionHelper.getInstance().requestPermission(context);
            return;
        }
        if(isAdded){
            return;
        }
        ToolsWindow toolsWindow = new ToolsWindow(context);
        toolsWindow.showWindow();
    }

    private ToolsWindow(Context context) {
        super(context);

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.layoutParams = new WindowManager.LayoutParams();

        // On API 26 and later, TYPE_APPLICATION_OVERLAY is the overlay type apps may use. API 23
        // to 25 use TYPE_PHONE, and older releases use TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.gravity = Gravity.START | Gravity.TOP;
        // Full-screen window (width and height MATCH_PARENT) anchored at the top-left, so
        // taps outside the tools panel land on the container and close it.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // With FLAG_DIM_BEHIND set, this dims whatever is behind the window to about 39 percent
        // darkness.
        this.layoutParams.dimAmount = 0.39f;
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.x = 0;
        this.layoutParams.y = 0;
        maxHeight = DisplayUtils.dpToPx(this.context, 250.0f);
        // Both receivers registered here are registered on long-lived contexts, so every close
        // path must unregister them, as hideWithAnimation and removeWindow do.
        registerOrientationReceiver();
        this.dialogReceiver = new SystemDialogReceiver();
        // CLOSE_SYSTEM_DIALOGS is broadcast when the system asks dialogs to close, such as on a
        // home key press. The receiver is registered on the application object, not on this view.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        ScreenRecorderApp.getInstance().registerReceiver(this.dialogReceiver, intentFilter);
    }

    @Override
    protected void updateOrientation() {
        super.updateOrientation();

        if (toolsScrollView == null) {
            return;
        }

        // Rotation swaps the scroll view between the landscape cap and wrap_content. The null
        // check above skips this when a rotation arrives before inflateViews has run.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolsScrollView.getLayoutParams();
        if (isLandscape) {
            params.height = maxHeight;
        } else {
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        toolsScrollView.setLayoutParams(params);
    }

    private class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonExtra = "reason";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        private SystemDialogReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a reason of homekey closes the panel; any other reason, or no reason, leaves it
            // open.
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        hideWithAnimation();
                    } else if (reason.equals("recentapps")) {
                    }
                }
            }
        }
    }

    /**
     * True while the screenshot fly-out animation runs. onClick ignores taps on the container and
     * on most rows while it is set, so the panel is not closed mid-animation.
     */
    private boolean isAnimating;

    /**
     * Views are inflated first so the zoom-in animation and the key listener have targets, and the
     * animation is started just before the view is attached.
     */
    private void showWindow() {
        inflateViews();
        try {
            startZoomInAnimation();
            windowManager.addView(rootLayout, layoutParams);
            isAdded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isAdded) {
            rootLayout.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back key closes the tools window
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        hideWithAnimation();
                        return true;
                    }
                    return false;
                }
            });
            // Focus is requested in a posted runnable, after the view is attached. This lets the
            // focused root view receive the back key through the listener set above.
            rootLayout.post(new Runnable() {
                public void run() {
                    rootLayout.setFocusable(true);
                    rootLayout.setFocusableInTouchMode(true);
                    rootLayout.requestFocus();
                    rootLayout.requestFocusFromTouch();
                }
            });
        } else {
            // If addView threw, isAdded is still false, and this call still unregisters the two
            // receivers registered in the constructor.
            hideWithAnimation();
        }
    }

    /**
     * The live layout is used only when isBitrateAuto is true and getBitrate returns 2.
     */
    private boolean isLiveMode() {
        return ScreenRecorderApp.getInstance().getBitrate() == 2;
    }

    /**
     * Returns whether the permission is granted and, for request code 1, whether audio capture is
     * also supported. When the permission is missing, permissionRequested records whether the
     * preference key marking an earlier request exists, and pendingRequestCode keeps the code only
     * when no such key exists. For code 1, with the permission granted and the settings' getFirst
     * false, the result becomes AudioConfig.isAudioSupported(). For example, permission granted
     * but audio unsupported returns false and sets permissionRequested.
     */
    private boolean checkPermission(int requestCode, String permission, String keyToCheck) {
        pendingRequestCode = -1;
        boolean hasPermission = PermissionUtils.hasPermission(ScreenRecorderApp.getAppContext(), permission);
        if (!hasPermission) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).contains(keyToCheck)) {
                pendingRequestCode = requestCode;
                permissionRequested = false;
            } else {
                permissionRequested = true;
            }
        }

        if (requestCode == 1) {
            if (!hasPermission || ScreenRecorderApp.getInstance().getSettings().getFirst()) {

            } else {
                hasPermission = AudioConfig.isAudioSupported();
                if (!hasPermission) {
                    permissionRequested = true;
                }
            }
        }

        return hasPermission;
    }

    /**
     * Views found here exist in both layouts. Each restored switch state is set before its
     * listener is attached, so the restore does not run onCheckedChanged.
     */
    private void inflateViews() {
        boolean isLiveMode = ScreenRecorderApp.getInstance().isBitrateAuto();
        if (isLiveMode) {
            isLiveMode = isLiveMode();
        }
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(isLiveMode ? R.layout.activity_tools_live : R.layout.activity_tools, null);

        container = rootLayout.findViewById(R.id.container);
        toolsContent = rootLayout.findViewById(R.id.tools_content_rl);
        closeView = rootLayout.findViewById(R.id.close_iv);
        screenShotView = rootLayout.findViewById(R.id.screen_shot_iv);
        screenShotAnimView = rootLayout.findViewById(R.id.screen_shot_anim_iv);
        screenShotSwitch = (Switch) rootLayout.findViewById(R.id.screen_shot_switch);
        cameraSwitch = (Switch) rootLayout.findViewById(R.id.camera_switch);
        screenShotRow = rootLayout.findViewById(R.id.screen_shot_rl);
        cameraRow = rootLayout.findViewById(R.id.camera_rl);
        brushSwitch = (Switch) rootLayout.findViewById(R.id.brush_switch);
        brushRow = rootLayout.findViewById(R.id.brush_rl);
        microphoneRow = rootLayout.findViewById(R.id.microphone_rl);
        toolsScrollView = (ScrollView) rootLayout.findViewById(R.id.scrollView);

        // Audio setup runs before the mode-specific setup because both paths need the audio views
        // to be bound first.
        setupAudio(isLiveMode);

        if (isLiveMode) {
            setupLive();
        } else {
            setupOrientation();
        }

        // Sets the landscape height cap for the first layout; later rotations are handled by
        // updateOrientation.
        if (isLandscape) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolsScrollView.getLayoutParams();
            params.height = maxHeight;
            toolsScrollView.setLayoutParams(params);
        }

        // The camera switch shows on only when its preference is set and camera permission is
        // still granted. The brush switch shows on whenever a brush window exists, even if its
        // preference is false.
        cameraSwitch.setChecked(PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("OpenCamera", false) && PermissionUtils.hasPermission(context, Manifest.permission.CAMERA));
        screenShotSwitch.setChecked(PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("OpenScreenShotView", false));
        brushSwitch.setChecked(ScreenRecorderApp.getInstance().getBrushWindow() != null || PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("OpenBrushView", false));

        container.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // tools_content_rl has no case in onClick, so a click on the panel itself takes no action
        // there.
        toolsContent.setOnClickListener(this);
        screenShotSwitch.setOnCheckedChangeListener(this);
        cameraSwitch.setOnCheckedChangeListener(this);
        brushSwitch.setOnCheckedChangeListener(this);
        zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.tools_zoom_in);
        // Fill-after keeps the panel at the zoom-in's final frame once the animation ends.
        zoomInAnimation.setFillAfter(true);
    }

    private void startZoomInAnimation() {
        if (toolsContent == null) {
            return;
        }
        toolsContent.startAnimation(zoomInAnimation);
    }

    /**
     * Drops zoomInAnimation as well as clearing the panel, so this belongs to teardown; a new
     * panel instance inflates a fresh animation.
     */
    private void stopAnimation() {
        if (toolsContent != null) {
            toolsContent.clearAnimation();
        }
        if (zoomInAnimation != null) {
            zoomInAnimation.cancel();
            zoomInAnimation = null;
        }
    }

    /**
     * Reads the saved orientation and sets the row's label and icon. With auto (0) and getFirst
     * true, the row shows the concrete orientation from AppSettings instead of auto: for example,
     * 0 with isPortrait false shows landscape. A value outside 0 to 2 keeps the layout's defaults.
     */
    private void setupOrientation() {
        orientation = PrefsUtils.getPreferences(context).getInt("Orientation", 0);
        selectOrientationView = rootLayout.findViewById(R.id.select_orientation_iv);
        orientationText = (TextView) rootLayout.findViewById(R.id.orientation_tv);
        orientationIcon = (ImageView) rootLayout.findViewById(R.id.orientation_iv);
        orientationRow = rootLayout.findViewById(R.id.orientation_rl);
        orientationRow.setOnClickListener(this);

        // 0 = auto, 1 = landscape, 2 = portrait
        if (orientation == 0) {
            if (ScreenRecorderApp.getInstance().getSettings().getFirst()) {
                if (AppSettings.getInstance().isPortrait()) {
                    orientationText.setText(R.string.portrait);
                    orientationIcon.setImageResource(R.drawable.ic_tools_orientation_portrait);
                } else {
                    orientationText.setText(R.string.landscape);
                    orientationIcon.setImageResource(R.drawable.ic_tools_orientation_landscape);
                }
            } else {
                orientationText.setText(R.string.auto);
                orientationIcon.setImageResource(R.drawable.ic_tools_orientation_auto);
            }
        } else if (orientation == 1) {
            orientationText.setText(R.string.landscape);
            orientationIcon.setImageResource(R.drawable.ic_tools_orientation_landscape);
        } else if (orientation == 2) {
            orientationText.setText(R.string.portrait);
            orientationIcon.setImageResource(R.drawable.ic_tools_orientation_portrait);
        }
    }

    /**
     * The internal-or-microphone choice is saved to AppSettings only when not muted, so muting
     * keeps the previous source. The mute flag is saved in every case.
     */
    private void updateAudioSource(boolean isInternal, boolean isMute) {
        if (isMute) {
            audioSourceText.setText(R.string.mute);
        } else {
            if (isInternal) {
                audioSourceText.setText(R.string.internal_audio);
            } else {
                audioSourceText.setText(R.string.microphone);
            }
            AppSettings.getInstance().setInternalAudio(isInternal);
        }
        AppSettings.getInstance().setMute(isMute);
    }

    /**
     * Live layouts expose a microphone switch. The normal layout shows an audio-source label and
     * opens a selection window from the microphone row.
     */
    private void setupAudio(boolean isLiveMode) {
        audioSourceText = (TextView) rootLayout.findViewById(R.id.audio_source_value_tv);
        microphoneSwitch = (Switch) rootLayout.findViewById(R.id.microphone_switch);
        SharedPreferences prefs = PrefsUtils.getPreferences(context);
        if (isLiveMode) {
            recordWithAudio = prefs.getBoolean("RecordWithAudio", true);
            boolean hasPermission = checkPermission(1, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio");
            if (hasPermission) {
                microphoneSwitch.setChecked(recordWithAudio);
            } else {
                // Without permission the switch shows off, but the saved RecordWithAudio
                // preference is left unchanged.
                microphoneSwitch.setChecked(false);
            }
            microphoneSwitch.setOnCheckedChangeListener(this);
        } else {
            boolean isInternal = prefs.getBoolean("AudioSourceSelectedInternal", false);
            boolean hasPermission = checkPermission(1, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio");
            if (hasPermission) {
                recordWithAudio = prefs.getBoolean("RecordWithAudio", true);
                updateAudioSource(isInternal, !recordWithAudio);
            } else {
                // Without permission, the saved choice is forced to false so that the label and
                // the preference both read as muted.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("RecordWithAudio", false);
                editor.apply();
                recordWithAudio = false;
                updateAudioSource(isInternal, true);
            }

            microphoneRow.setOnClickListener(this);
        }
    }


    /**
     * Brings each live overlay into line with its saved closed flag, then attaches the listeners
     * after setChecked so the restore does not fire them. If an overlay accessor returns null,
     * only the switch follows the preference.
     */
    private void setupLive() {
        shareLiveRow = rootLayout.findViewById(R.id.share_live_ll);
        audienceSwitch = (Switch) rootLayout.findViewById(R.id.audience_switch);
        commentSwitch = (Switch) rootLayout.findViewById(R.id.comment_switch);
        LiveCommentOverlay liveCommentOverlay = LiveCommentOverlay.obtainIfPermitted(ScreenRecorderApp.getAppContext());
        boolean closedComment = PrefsUtils.getPreferences(context).getBoolean("ClosedLiveComment", false);
        if (closedComment) {
            if (liveCommentOverlay != null && liveCommentOverlay.isShowing()) {
                liveCommentOverlay.dismiss();
            }
            commentSwitch.setChecked(false);
        } else {
            // This show() runs only when the comment overlay is hidden. The audience
            // branch below shows its overlay only when it is hidden.
            if (liveCommentOverlay != null && !liveCommentOverlay.isShowing()) {
                liveCommentOverlay.show();
            }
            commentSwitch.setChecked(true);
        }

        LiveAudienceFloat liveAudienceFloat = LiveAudienceFloat.getInstance(ScreenRecorderApp.getAppContext());
        boolean closedAudience = PrefsUtils.getPreferences(context).getBoolean("ClosedLiveAudience", false);
        if (closedAudience) {
            if (liveAudienceFloat != null && liveAudienceFloat.isShown()) {
                liveAudienceFloat.hide();
            }
            audienceSwitch.setChecked(false);
        } else {
            if (liveAudienceFloat != null && !liveAudienceFloat.isShown()) {
                liveAudienceFloat.show();
            }
            audienceSwitch.setChecked(true);
        }
        shareLiveRow.setOnClickListener(this);
        audienceSwitch.setOnCheckedChangeListener(this);
        commentSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Taps on the dim container and on the brush, camera and screenshot rows close the panel,
     * except while isAnimating. The close icon closes it regardless. The microphone and
     * orientation rows open another window and remove this one at once, with no shrink animation.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brush_rl:
                if (!isAnimating) {
                    closeDelayed();
                }
                break;
            case R.id.camera_rl:
                if (!isAnimating) {
                    closeDelayed();
                }
                break;
            case R.id.close_iv:
                closeDelayed();
                break;
            case R.id.container:
                if (!isAnimating) {
                    closeDelayed();
                }
                break;
            case R.id.microphone_rl:
                Analytics.trackEvent("ToolsPage", "Microphone");
                AudioSelectWindow.show(context);
                removeWindow();
                break;
            case R.id.orientation_rl:
                onOrientationClick();
                break;
            case R.id.screen_shot_rl:
                if (!isAnimating) {
                    closeDelayed();
                }
                break;
            case R.id.share_live_ll:
                // Shares the live channel through the settings activity, then closes the panel
                // after the usual delay.
                LiveSettingsActivity.shareLiveChannel(ScreenRecorderApp.getAppContext());
                closeDelayed();
                break;
        }
    }

    /**
     * While getFirst is set, orientation cannot be changed here and only a toast is shown.
     * Otherwise the selection window opens with the current value and this window is removed.
     */
    private void onOrientationClick() {
        Analytics.trackEvent("ToolsPage", "Orientation");
        if (ScreenRecorderApp.getInstance().getSettings().getFirst()) {
            ToastUtils.showToastById(R.string.modify_settings_tips);
        } else {
            OrientationSelectWindow.show(context, orientation);
            removeWindow();
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.audience_switch:
                setAudienceEnabled(isChecked);
                break;
            case R.id.brush_switch:
                Analytics.trackEvent("ToolsPage", "ToolsBrush");
                if (isChecked) {
                    PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenBrushView", true).apply();
                    // A brush window is created only if none is registered with the application,
                    // so checking the switch again does not open a second one. The application
                    // keeps the reference for the later close.
                    if (ScreenRecorderApp.getInstance().getBrushWindow() == null) {
                        BrushWindowView brushWindowView = new BrushWindowView(context);
                        brushWindowView.show();
                        ScreenRecorderApp.getInstance().setBrushWindow(brushWindowView);
                        EventBus.getDefault().post(new VisibilityEvent(true));
                    }
                    closeDelayed();
                } else {
                    PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenBrushView", isChecked).apply();
                    if (ScreenRecorderApp.getInstance().getBrushWindow() != null) {
                        ScreenRecorderApp.getInstance().getBrushWindow().close();
                    }
                    // The brush is closed through two paths: directly on the registered window and
                    // through a FloatingService action.
                    FloatingService.startAction(context, "ACTION_CLOSE_FLOAT_BRUSH_VIEW");
                    EventBus.getDefault().post(new VisibilityEvent(false));
                }
                break;
            case R.id.camera_switch:
                Analytics.trackEvent("ToolsPage", "Camera");
                if (isChecked) {
                    // Without camera permission the preference is not written and a permission
                    // activity starts with code 3. The panel closes in either case.
                    boolean hasPermission = PermissionUtils.hasPermission(context, Manifest.permission.CAMERA);
                    if (hasPermission) {
                        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenCamera", true).apply();
                        FloatingFaceCamService.startWithAction(context, "");
                        EventBus.getDefault().post(new ToggleEvent(true));
                    } else {
                        RequestPermissionActivity.start(context, 3);
                    }
                    closeDelayed();
                } else {
                    // Turning the camera off stops the service and posts the event but does not
                    // close the panel.
                    FloatingFaceCamService.stopService(context);
                    EventBus.getDefault().post(new ToggleEvent(false));
                }
                break;
            case R.id.comment_switch:
                setCommentEnabled(isChecked);
                break;
            case R.id.microphone_switch:
                onMicrophoneChecked(buttonView, isChecked);
                break;
            case R.id.screen_shot_switch:
                Analytics.trackEvent("ToolsPage", "ScreenShot");
                // Turning the switch on only starts the fly-out animation; the preference, service
                // action and event are applied in that animation's end callback.
                if (isChecked) {
                    startScreenShotAnimation();
                } else {
                    ScreenRecorderApp.getInstance().setRewardedEnabled(isChecked);
                    PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenScreenShotView", isChecked).apply();
                    FloatingService.startAction(context, "ACTION_CLOSE_SCREEN_SHOT_VIEW");
                    EventBus.getDefault().post(new CheckEvent(false));
                }
                break;
        }
    }
    /**
     * With permission (and, through code 1, audio support), it saves the choice, sets mute to the
     * opposite and posts a SelectionEvent. The toast appears only when a user press turns audio
     * off, not for programmatic changes. Without permission, turning it on starts the request
     * activity with code 5, and in either case the panel closes.
     */
    private void onMicrophoneChecked(CompoundButton buttonView, boolean isChecked) {
        Analytics.trackEvent("ToolsPage", "Microphone");
        boolean hasPermission = checkPermission(1, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio");
        if (hasPermission) {
            PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("RecordWithAudio", isChecked).apply();
            if (buttonView.isPressed() && !isChecked) {
                ToastUtils.showToastById(R.string.record_audio_deny);
            }
            AppSettings.getInstance().setMute(!isChecked);
            EventBus.getDefault().post(new SelectionEvent(isChecked));
        } else {
            if (isChecked) {
                RequestPermissionActivity.start(context, 5);
            }
            closeDelayed();
        }
    }

    /**
     * If obtainIfPermitted returns null, the method returns before writing the preference. The
     * preference stores the inverse flag, closed; enabling also closes the panel so the overlay
     * becomes visible.
     */
    private void setCommentEnabled(boolean enable) {
        LiveCommentOverlay liveCommentOverlay = LiveCommentOverlay.obtainIfPermitted(ScreenRecorderApp.getAppContext());
        if (liveCommentOverlay == null) {
            return;
        }
        PrefsUtils.getPreferences(context).edit().putBoolean("ClosedLiveComment", !enable).apply();
        if (enable) {
            liveCommentOverlay.show();
            closeDelayed();
        } else {
            liveCommentOverlay.dismiss();
        }
    }

    /**
     * Follows the comment switch's pattern: it does nothing for a null instance, saves the inverse
     * flag and closes the panel only when enabling.
     */
    private void setAudienceEnabled(boolean enable) {
        LiveAudienceFloat liveAudienceFloat = LiveAudienceFloat.getInstance(ScreenRecorderApp.getAppContext());
        if (liveAudienceFloat == null) {
            return;
        }
        PrefsUtils.getPreferences(context).edit().putBoolean("ClosedLiveAudience", !enable).apply();
        if (enable) {
            liveAudienceFloat.show();
            closeDelayed();
        } else {
            liveAudienceFloat.hide();
        }
    }

    /**
     * Posts hideWithAnimation on closeView with a 100 ms delay, or hides at once when closeView
     * was not found in the layout.
     */
    private void closeDelayed() {
        if (closeView == null) {
            hideWithAnimation();
        } else {
            closeView.postDelayed(new Runnable() {
                public void run() {
                    hideWithAnimation();
                }
            }, 100);
        }
    }

    /**
     * Immediate teardown used when another window replaces this one. The unregister call is
     * wrapped in try because an earlier hideWithAnimation may already have unregistered the
     * receiver, and unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private void removeWindow() {
        if (toolsContent != null) {
            toolsContent.clearAnimation();
        }
        try {
            if (isAdded) {
                this.windowManager.removeViewImmediate(rootLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopAnimation();
        try {
            ScreenRecorderApp.getInstance().unregisterReceiver(this.dialogReceiver);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        unregisterOrientationReceiver();
        isAdded = false;
    }

    /**
     * Receivers are unregistered before the isDismissing check, so every call attempts it and the
     * try/catch absorbs a repeat.
     */
    private void hideWithAnimation() {
        try {
            ScreenRecorderApp.getInstance().unregisterReceiver(this.dialogReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterOrientationReceiver();

        if (isDismissing) {
            return;
        }
        isDismissing = true;
        // The panel shrinks from full to half size around its own center, accelerating over 100
        // ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(100);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The view is removed only when the shrink ends. isAdded is cleared here, which is
            // what lets showTools open a new panel.
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                try {
                    if (isAdded) {
                        windowManager.removeViewImmediate(rootLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopAnimation();
                isAdded = false;
            }
        });
        toolsContent.startAnimation(scaleAnimation);
    }

    /**
     * Places the copy icon at the screenshot icon's screen position using margins. This matches
     * because the root window is full-screen and anchored at 0,0.
     */
    private void startScreenShotAnimation() {
        isAnimating = true;
        int[] location = new int[]{0, 0};
        screenShotView.getLocationOnScreen(location);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) screenShotAnimView.getLayoutParams();
        params.topMargin = location[1];
        params.leftMargin = location[0];
        screenShotAnimView.setLayoutParams(params);
        AnimationSet animationSet = new AnimationSet(true);
        // The close icon and the three switches are made unclickable, and isAnimating blocks row
        // taps, until the end callback restores them.
        closeView.setClickable(false);
        screenShotSwitch.setClickable(false);
        cameraSwitch.setClickable(false);
        brushSwitch.setClickable(false);
        // Slides horizontally by minus the icon's x, so the copy ends at the left screen edge. For
        // example, an icon at x=600 moves 600 px left over 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float) (-location[0]), 0.0f, 0.0f);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                if (screenShotAnimView != null) {
                    screenShotAnimView.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                if (closeView != null) {
                    closeView.setClickable(true);
                }
                if (screenShotSwitch != null) {
                    screenShotSwitch.setClickable(true);
                }
                if (cameraSwitch != null) {
                    cameraSwitch.setClickable(true);
                }
                if (brushSwitch != null) {
                    brushSwitch.setClickable(true);
                }
                if (screenShotAnimView != null) {
                    screenShotAnimView.setVisibility(View.GONE);
                }
                // Overlay permission is checked again at the end. Only with it are the preference,
                // the service action and CheckEvent applied; otherwise a permission request opens.
                // The panel closes in both cases.
                boolean hasPermission = OverlayPermissionHelper.getInstance().canDrawOverlays(context);
                if (hasPermission) {
                    ScreenRecorderApp.getInstance().setRewardedEnabled(true);
                    PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenScreenShotView", true).apply();
                    FloatingService.startAction(context, "ACTION_SHOW_SCREEN_SHOT_VIEW_FROM_TOOLS");
                    EventBus.getDefault().post(new CheckEvent(true));
                } else {
                    OverlayPermissionHelper.getInstance().requestPermission(context);
                }
                closeDelayed();
            }
        });
        animationSet.addAnimation(translateAnimation);
        screenShotAnimView.startAnimation(animationSet);
    }
}
