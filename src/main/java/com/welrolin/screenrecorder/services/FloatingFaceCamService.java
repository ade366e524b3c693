/*
 * Shows a draggable, resizable square camera preview as a system overlay window and keeps it on
 * screen across rotations. Static helpers start the service with an action or stop it.
 * onStartCommand either stops the service or inflates the overlay once, attaches a touch listener
 * that moves the window or resizes it from its bottom-right handle, and opens the camera after
 * layout. The window position lives in two places that must agree: layoutParams, which
 * WindowManager uses, and cornerPoints, the screen-space corners used for hit tests and bounds.
 * Tapping toggles the close, switch-camera and scale controls, and a four-second timer hides them
 * again; onDestroy saves the size and tears down the camera, the window and the EventBus
 * registration.
 */
package com.welrolin.screenrecorder.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.camera.cameraview.CameraException;
import com.welrolin.screenrecorder.camera.cameraview.CameraListener;
import com.welrolin.screenrecorder.camera.cameraview.CameraOptions;
import com.welrolin.screenrecorder.camera.cameraview.CameraView;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.BringViewToFrontEvent;
import unnamed.CameraHelper;
import unnamed.FloatViewDisplayEvent;
import unnamed.OrientationMonitor;
import unnamed.OverlayPermissionHelper;
import unnamed.ToggleEvent;

/**
 * Implements the rotation callback so the window is clamped again when the orientation changes,
 * and handles clicks for the two control buttons wired up in showFloatingView.
 */
public class FloatingFaceCamService extends Service implements OrientationMonitor.RotationCallback, View.OnClickListener{

    /**
     * Set by startWithAction and cleared at the top of onStartCommand, so it is true only between
     * a start request and its delivery; stopService reads it to choose how to stop.
     */
    private static boolean startRequested;

    /**
     * Minimum raw-pixel movement (2dp) before a touch counts as a drag rather than a tap; it is
     * static but recomputed in every onCreate.
     */
    private static int touchSlop;
    /**
     * Action of the latest start intent; onDestroy checks it for the temporary-close action, which
     * skips clearing OpenCamera and posting ToggleEvent(false).
     */
    private String lastAction;
    private float density;


    private View rootView;
    private WindowManager windowManager;
    private CameraView cameraView;
    private View closeButton, toggleCameraButton, scaleButton;
    /**
     * Side of the square preview in pixels: loaded from PreFacecamSize in onCreate, changed by
     * setCameraSize while resizing, and saved back in onDestroy.
     */
    private int cameraSize;
    /**
     * 44dp; half of it is the side of the bottom-right resize hit area.
     */
    private float buttonSize;
    /**
     * controlsShown mirrors control visibility, and while it is false every drag moves the window,
     * even one starting on the resize handle; isTapping stays true until the pointer leaves
     * touchSlop during a gesture.
     */
    private boolean controlsShown, isTapping;
    private CountDownTimer hideTimer;
    private WindowManager.LayoutParams layoutParams;
    private int margin;
    /**
     * minCameraSize and maxCameraSize bound the window side during a resize through
     * isBeyondDragBounds.
     */
    private int screenWidth, screenHeight, maxCameraSize, minCameraSize;
    /**
     * Screen-space corners of the window, indexed by the four constants below; the move and resize
     * code keeps them in step with layoutParams, and onCreate and onRotationChanged rebuild them.
     */
    private float[][] cornerPoints;

    /**
     * 0 when no finger is down, otherwise one of the DRAG_MODE constants chosen at ACTION_DOWN.
     */
    private int dragMode = 0;

    private static final int DRAG_MODE_MOVE = 1;
    private static final int DRAG_MODE_RESIZE = 2;

    /**
     * Set to S_E_RIGHT only by isInsideResizeHandle and reset to -1 on ACTION_UP; the resize
     * branch runs only when it holds that value.
     */
    private int touchedCorner = -1;
    private static final int S_TOP_LEFT = 0;
    private static final int E_B_LEFT = 1;
    private static final int N_E_RIGHT = 2;
    private static final int S_E_RIGHT = 3;
    private int resizeCorner = -1;
    private OrientationMonitor orientationHelper;
    private int verticalMargin;

    private boolean viewAttached;

    /**
     * Marks a pending start before calling startService, so a stopService issued before
     * onStartCommand runs takes the killSelf path; a failing startService is only printed.
     */
    public static void startWithAction(Context context, String action) {
        startRequested = true;
        Intent i = new Intent(context, FloatingFaceCamService.class);
        i.setAction(action);
        try {
            context.startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android O and later, while a start is still pending, sends a killSelf intent so the stop
     * goes through onStartCommand, which clears startRequested and calls stopSelf; otherwise the
     * service is stopped directly.
     */
    public static void stopService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && startRequested) {
            context.startService(new Intent(context, FloatingFaceCamService.class).putExtra("killSelf", 1));
        } else {
            context.stopService(new Intent(context, FloatingFaceCamService.class));
        }
    }

    /**
     * One-shot four-second timer whose ticks do nothing. It is started only when the controls
     * become or stay visible, so the toggle in onFinish hides them.
     */
    private void createHideTimer() {
        hideTimer = new CountDownTimer(4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            // hide floating controls
            @Override
            public void onFinish() {
                toggleControls();
                hideTimer.cancel();
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        density = getResources().getDisplayMetrics().density;

        // margin
        margin = DisplayUtils.dp2px(this, 10.0F);
        // The vertical margin equals the horizontal one but is kept separate for the top and
        // bottom clamps.
        verticalMargin = margin;

        // Must come after the margin is set, because maxCameraSize subtracts two margins from the
        // shorter screen side.
        measureScreen();

        buttonSize = DisplayUtils.dp2px(this, 44.0F);
        touchSlop = DisplayUtils.dp2px(this, 2.0F);


        // The saved size falls back to 140dp and is capped to the screen width less both margins,
        // e.g. a 1080 px width with a 30 px margin caps it at 1020. It is not clamped to the
        // min/max limits used while resizing.
        cameraSize = PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getInt("PreFacecamSize", DisplayUtils.dp2px(this, 140.0F));
        cameraSize = Math.min(cameraSize, screenWidth - margin * 2);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);


        layoutParams = new WindowManager.LayoutParams();

        setWindowType();

        layoutParams.format = PixelFormat.RGBA_8888;
        // With top-left gravity, x and y are offsets from the screen's top-left corner, the same
        // origin the cornerPoints use.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so key input keeps going to the app underneath while the overlay still
        // receives touches.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // The window starts square, one margin in from the top-left corner.
        layoutParams.height = layoutParams.width = cameraSize;
        layoutParams.x = layoutParams.y = margin;
        /**
         *  corner coordinates: top-left, bottom-left, top-right, bottom-right
         */
        cornerPoints = new float[][]{{layoutParams.x, layoutParams.y}, {layoutParams.x, layoutParams.y + layoutParams.height}, {layoutParams.x + layoutParams.width, layoutParams.y}, {layoutParams.x + layoutParams.width, layoutParams.y + layoutParams.height}};

    }

    /**
     * Picks the overlay window type by API level: application overlay from O, phone type from M,
     * and toast type below that.
     */
    private void setWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setWindowTypeOreo();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowTypeM();
        } else {
            setWindowTypeLegacy();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setWindowTypeOreo() {
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    private void setWindowTypeM() {
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * If setting the toast type throws, the exception is logged and the phone type is used
     * instead.
     */
    private void setWindowTypeLegacy() {
        try {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } catch (Exception e) {
            Analytics.logException(e);
            setWindowTypeM();
        }
    }

    /**
     * Refreshes the screen size and the resize limits at creation and on every rotation. E.g. at
     * density 3 on a 1080x2340 screen with a 30 px margin, max is min(864, 1080 - 60) = 864 and
     * min is 240.
     */
    private void measureScreen() {
        Point p = DisplayUtils.getScreenSize(this);
        screenWidth = p.x;
        screenHeight = p.y;
        // control max facecam size
        maxCameraSize = DisplayUtils.dp2px(this, 288.0F);
        minCameraSize = DisplayUtils.dp2px(this, 80.0F);
        maxCameraSize = Math.min(maxCameraSize, Math.min(screenWidth, screenHeight) - margin * 2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared first so that a later stopService stops the service directly. A null intent, as
        // on a system restart, or a killSelf extra stops the service.
        startRequested = false;
        if (intent == null || intent.hasExtra("killSelf")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Guarded because onStartCommand runs for every start request, and registering twice is
        // not allowed.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        lastAction = intent.getAction();

        // A temporary close stops the service, but onDestroy then keeps OpenCamera and posts no
        // ToggleEvent.
        if ("ACTION_CLOSE_FACECAM_TEMP".equals(lastAction)) {
            stopSelf();
        } else {
            showFloatingView();
        }
        return START_NOT_STICKY;
    }

    /**
     * The rootView check keeps repeated start requests from adding a second overlay; without
     * overlay permission the service stops itself instead.
     */
    private synchronized void showFloatingView() {
        if (rootView != null) return;
        if (!canDrawOverlays()) {
            stopService(this);
            return;
        }

        rootView = LayoutInflater.from(this).inflate(R.layout.float_facecam_layout, null);

        toggleCameraButton = rootView.findViewById(R.id.toggleCamera);
        closeButton = rootView.findViewById(R.id.close);
        scaleButton = rootView.findViewById(R.id.scale);
        toggleCameraButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        CameraHelper.init(0);
        cameraView = (CameraView) rootView.findViewById(R.id.camera);

        cameraView.addCameraListener(new CameraStateListener());

        rootView.setOnTouchListener(new DragTouchListener());


        // viewAttached lets onBringViewToFront remove and re-add the window only after it has been
        // added.
        windowManager.addView(rootView, layoutParams);
        viewAttached = true;

        // Opening the camera waits for a layout pass so the preview has a size; the listener is
        // never removed, so open() is called on later layout passes as well.
        cameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (cameraView != null) {
                    cameraView.open();

                }
            }
        });

        // Registers this service for rotation callbacks; onDestroy stops the monitor.
        orientationHelper = new OrientationMonitor(this, this);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onControlFloatViewDisplay(FloatViewDisplayEvent displayEvent) {
        if (rootView != null) {
            // GONE hides the overlay without removing the window, so layoutParams and cornerPoints
            // stay valid.
            rootView.setVisibility(displayEvent.isHidden() ? View.GONE : View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBringViewToFront(BringViewToFrontEvent toFrontEvent) {
        if (rootView != null && viewAttached) {
            try {
                // Removing and re-adding the same view with the same params puts the overlay above
                // windows added since; failures are only printed.
                windowManager.removeViewImmediate(rootView);
                windowManager.addView(rootView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean canDrawOverlays() {
        return OverlayPermissionHelper.getInstance().canDrawOverlays(this);
    }

    /**
     * Called once the camera opens. FacingType defaults to 1, the value switchCamera writes for
     * the front camera, and a mismatch is fixed with a single toggle.
     */
    private void syncCameraFacing() {
        if (cameraView == null) return;

        int preFacing = PrefsUtils.getPrefs(this).getInt("FacingType", 1);
        if (cameraView.getFacing().value() != preFacing) {
            cameraView.toggleFacing();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the current size and clears OpenCamera unless this was a temporary close, then
        // disables shake before teardown.
        PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putInt("PreFacecamSize", cameraSize).apply();
        if (!"ACTION_CLOSE_FACECAM_TEMP".equals(lastAction)) {
            PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenCamera", false).apply();
        }
        ScreenRecorderApp.getInstance().setShakeEnabled(false);

        if (hideTimer != null) hideTimer.cancel();

        // The camera is closed before it is destroyed; resetting rootView and viewAttached
        // afterwards makes later bring-to-front events do nothing.
        if (cameraView != null) cameraView.close();
        if (cameraView != null) cameraView.destroy();

        if (windowManager != null && rootView != null)
            windowManager.removeViewImmediate(rootView);
        if (orientationHelper != null) orientationHelper.stop();
        viewAttached = false;
        rootView = null;

        if (!"ACTION_CLOSE_FACECAM_TEMP".equals(lastAction)) {
            // ToggleEvent(false) is posted only for a real close, not a temporary one.
            EventBus.getDefault().post(new ToggleEvent(false));
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checking given size is valid for current device.
     * If the device is not hardware accelerated,
     * we need this checking because we can have only
     * LayoutParams.WRAP_CONTENT or ViewGroup.LayoutParams.WRAP_CONTENT value
     */
    public boolean setCameraSize(Object value, String text) {
        // value is unboxed as an Integer. On success cameraSize changes and only the inner camera
        // view is resized to a square; the caller resizes the overlay window itself.
        if (cameraView == null) return false;
        if (!cameraView.isHardwareAccelerated() && ((Integer) value > 0)) {
            showToast("This device does not support hardware acceleration. In this case you can not change width or height. The view will act as WRAP_CONTENT by default.", true);
            return false;
        } else {
            cameraSize = (Integer) value;
            cameraView.getLayoutParams().width = cameraSize;
            cameraView.getLayoutParams().height = cameraSize;
            cameraView.setLayoutParams(cameraView.getLayoutParams());
            return true;
        }
    }

    /**
     * Ignored while the camera is busy. The facing returned by toggleFacing is stored as
     * FacingType 0 for back and 1 for front, which syncCameraFacing reads back.
     */
    private void switchCamera() {
        if (cameraView == null) return;
        if (cameraView.isBusy()) return;

        switch (cameraView.toggleFacing()) {
            case BACK:
                showToast("Switched to back camera!", false);
                PrefsUtils.getPrefs(this).edit().putInt("FacingType", 0).apply();
                break;

            case FRONT:
                showToast("Switched to front camera!", false);
                PrefsUtils.getPrefs(this).edit().putInt("FacingType", 1).apply();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggleCamera:
                switchCamera();
                break;
            case R.id.close:
                stopService(this);
                break;
        }
    }

    /**
     * Cancels any pending hide first. If the close or switch button is visible, all three controls
     * are hidden; otherwise they are shown and the four-second hide timer restarts.
     */
    private void toggleControls() {
        if (hideTimer != null) hideTimer.cancel();
        if (closeButton.getVisibility() == View.VISIBLE || toggleCameraButton.getVisibility() == View.VISIBLE) {
            // get rid of buttons
            controlsShown = false;
            closeButton.setVisibility(View.GONE);
            toggleCameraButton.setVisibility(View.GONE);
            scaleButton.setVisibility(View.GONE);
        } else {
            // re-activate buttons
            if (hideTimer == null) createHideTimer();
            hideTimer.start();
            controlsShown = true;
            closeButton.setVisibility(View.VISIBLE);
            toggleCameraButton.setVisibility(View.VISIBLE);
            scaleButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRotationChanged(int rotation) {
        measureScreen();
        boolean needUpdate = false;
        // update position
        if (layoutParams.x + layoutParams.width >= screenWidth - margin) {
            layoutParams.x = screenWidth - layoutParams.width - margin;
            needUpdate = true;
        }
        if (layoutParams.y + layoutParams.height >= screenHeight - verticalMargin) {
            layoutParams.y = screenHeight - layoutParams.width - margin;
            needUpdate = true;
        }
        if (needUpdate) cornerPoints = new float[][]{{layoutParams.x, layoutParams.y}, {layoutParams.x, layoutParams.y + layoutParams.height}, {layoutParams.x + layoutParams.width, layoutParams.y}, {layoutParams.x + layoutParams.width, layoutParams.y + layoutParams.height}};
        if (needUpdate) try {
            windowManager.updateViewLayout(rootView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // reopen camera
        if (cameraView != null) cameraView.close();
        if (cameraView != null) cameraView.destroy();
        if (cameraView != null) cameraView.open();
    }

    @Override
    public void onInitialRotation(int rotation) {
        /*no need to implement*/
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Shake is enabled only while the camera is open, and opening also reapplies the saved facing.
     */
    private class CameraStateListener extends CameraListener {
        @Override
        public void onCameraOpened(@NonNull CameraOptions options) {
            ScreenRecorderApp.getInstance().setShakeEnabled(true);
            syncCameraFacing();
        }

        @Override
        public void onCameraError(@NonNull CameraException exception) {
            super.onCameraError(exception);
            ScreenRecorderApp.getInstance().setShakeEnabled(false);
            showToast("Got CameraException #" + exception.getReason(), true);
        }

        @Override
        public void onCameraClosed() {
            super.onCameraClosed();
            ScreenRecorderApp.getInstance().setShakeEnabled(false);
        }
    }

    // messages are not displayed
    private void showToast(String message, boolean important) {
    }

    /**
     * Tells taps from drags using touchSlop, then either moves the window or resizes it from the
     * bottom-right handle; every event is consumed.
     */
    private class DragTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen-space like cornerPoints, and the down point
                    // becomes the reference for the first move delta.
                    isTapping = true;
                    float x = motionEvent.getRawX(), y = motionEvent.getRawY();
                    if (isInsideResizeHandle(x, y)) {
                        dragMode = DRAG_MODE_RESIZE;
                    } else {
                        dragMode = DRAG_MODE_MOVE;
                    }
                    touchDownX = x;
                    touchDownY = y;
                    break;

                case MotionEvent.ACTION_UP:
                    // Gesture state is reset on lift. A tap toggles the controls, and a drag while
                    // the controls are visible restarts the hide timer that a resize cancelled.
                    dragMode = 0;
                    resizeCorner = -1;
                    touchedCorner = -1;
                    if (isTapping) {
                        toggleControls();
                    } else {
                        if (closeButton.getVisibility() == View.VISIBLE || toggleCameraButton.getVisibility() == View.VISIBLE) {
                            if (hideTimer == null) createHideTimer();
                            hideTimer.start();
                        }
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves within touchSlop of the reference point are ignored and leave the
                    // reference unchanged, so small motions add up until one crosses the slop;
                    // after that, isTapping stays false for the rest of the gesture.
                    if (Math.abs(motionEvent.getRawX() - touchDownX) > touchSlop || Math.abs(motionEvent.getRawY() - touchDownY) > touchSlop) {
                        isTapping = false;
                    } else {
                        break;
                    }

                    // Taken for move drags and for any drag while the controls are hidden. The
                    // top-left corner gets the delta and is clamped to [margin, screenWidth -
                    // width - margin], e.g. 30 + 50 = 80 with a maximum of 1080 - 420 - 30 = 630;
                    // the other three corners follow from it.
                    if (dragMode == DRAG_MODE_MOVE || !controlsShown) {
                        // move the floating window
                        cornerPoints[S_TOP_LEFT][0] += motionEvent.getRawX() - touchDownX;
                        cornerPoints[S_TOP_LEFT][1] += motionEvent.getRawY() - touchDownY;

                        cornerPoints[S_TOP_LEFT][0] = Math.max(margin, cornerPoints[S_TOP_LEFT][0]);
                        cornerPoints[S_TOP_LEFT][1] = Math.max(verticalMargin, cornerPoints[S_TOP_LEFT][1]);

                        cornerPoints[S_TOP_LEFT][0] = Math.min(screenWidth - layoutParams.width - margin, cornerPoints[S_TOP_LEFT][0]);
                        cornerPoints[S_TOP_LEFT][1] = Math.min(screenHeight - layoutParams.height - verticalMargin, cornerPoints[S_TOP_LEFT][1]);

                        cornerPoints[E_B_LEFT][0] = cornerPoints[S_TOP_LEFT][0];
                        cornerPoints[E_B_LEFT][1] = cornerPoints[S_TOP_LEFT][1] + layoutParams.height;

                        cornerPoints[N_E_RIGHT][0] = cornerPoints[S_TOP_LEFT][0] + layoutParams.width;
                        cornerPoints[N_E_RIGHT][1] = cornerPoints[S_TOP_LEFT][1];

                        cornerPoints[S_E_RIGHT][0] = cornerPoints[N_E_RIGHT][0];
                        cornerPoints[S_E_RIGHT][1] = cornerPoints[E_B_LEFT][1];

                        layoutParams.x = (int) cornerPoints[S_TOP_LEFT][0];
                        layoutParams.y = (int) cornerPoints[S_TOP_LEFT][1];

                        windowManager.updateViewLayout(view, layoutParams);

                    } else if (isBeyondDragBounds(motionEvent.getRawX(), motionEvent.getRawY(), touchDownX, touchDownY)) {
                        touchDownX = motionEvent.getRawX();
                        touchDownY = motionEvent.getRawY();
                        return true;
                    } else if (touchedCorner == S_E_RIGHT) {
                        // only one corner is allowed change size
                        float delta = Math.abs(motionEvent.getRawX() - touchDownX) - Math.abs(motionEvent.getRawY() - touchDownY) > 0 ? motionEvent.getRawX() - touchDownX : motionEvent.getRawY() - touchDownY;
                        cornerPoints[S_E_RIGHT][0] += delta;
                        cornerPoints[S_E_RIGHT][1] += delta;

                        cornerPoints[N_E_RIGHT][0] = cornerPoints[S_E_RIGHT][0];
                        cornerPoints[E_B_LEFT][1] = cornerPoints[S_E_RIGHT][1];

                        layoutParams.x = (int) cornerPoints[S_TOP_LEFT][0];
                        layoutParams.y = (int) cornerPoints[S_TOP_LEFT][1];
                        // Both branches produce the same square side because both coordinates
                        // moved by the same delta; the camera view is resized after the window.
                        if (Math.abs(motionEvent.getRawX() - touchDownX) > Math.abs(motionEvent.getRawY() - touchDownY)) {
                            layoutParams.width = (int) (cornerPoints[N_E_RIGHT][0] - cornerPoints[S_TOP_LEFT][0]);
                            layoutParams.height = layoutParams.width;
                            windowManager.updateViewLayout(view, layoutParams);
                            setCameraSize((Integer) layoutParams.width, "size");
                        } else {
                            layoutParams.height = (int) (cornerPoints[E_B_LEFT][1] - cornerPoints[S_TOP_LEFT][1]);
                            layoutParams.width = layoutParams.height;
                            windowManager.updateViewLayout(view, layoutParams);
                            setCameraSize((Integer) layoutParams.height, "size");
                        }
                        // cancel hide after resize
                        if (hideTimer != null) hideTimer.cancel();
                    }
                    // The reference point advances after each handled move, so every delta is
                    // measured from the previous event.
                    touchDownX = motionEvent.getRawX();
                    touchDownY = motionEvent.getRawY();
                    break;
            }
            return true;
        }

        /**
         * The hit area is the square of side buttonSize / 2 just inside the bottom-right corner:
         * 132 px buttons and a corner at (450,450) accept x and y strictly between 384 and 450. A
         * hit also records touchedCorner.
         */
        private boolean isInsideResizeHandle(float x, float y) {
            float r = buttonSize / 2;
            if (x > cornerPoints[S_E_RIGHT][0] - r && x < cornerPoints[S_E_RIGHT][0] && y > cornerPoints[S_E_RIGHT][1] - r && y < cornerPoints[S_E_RIGHT][1]) {
                touchedCorner = S_E_RIGHT;
                return true;
            }
            return false;
        }

        /**
         * Checks run in order and the first matching limit decides. Growth is blocked once the
         * bottom-right corner reaches the right or bottom margin; shrinking is blocked at or below
         * minCameraSize, and growth at or above maxCameraSize.
         */
        private boolean isBeyondDragBounds(float rawX, float rawY, float lastX, float lastY) {
            // change target position before exceed screen bounds
            if (cornerPoints[S_E_RIGHT][0] >= screenWidth - margin) {
                return rawX > lastX || rawY > lastY;
            }
            if (cornerPoints[S_E_RIGHT][1] >= screenHeight - verticalMargin) {
                return rawY > lastY || rawX > lastX;
            }
            // limit min and max size of facecam
            if (Math.abs(cornerPoints[S_TOP_LEFT][0] - cornerPoints[N_E_RIGHT][0]) <= minCameraSize) {
                return rawX < lastX;
            }
            if (Math.abs(cornerPoints[S_TOP_LEFT][0] - cornerPoints[N_E_RIGHT][0]) >= maxCameraSize) {
                return rawX > lastX;
            }
            if (Math.abs(cornerPoints[S_TOP_LEFT][1] - cornerPoints[E_B_LEFT][1]) <= minCameraSize) {
                return rawY < lastY;
            }
            if (Math.abs(cornerPoints[S_TOP_LEFT][1] - cornerPoints[E_B_LEFT][1]) >= maxCameraSize) {
                return rawY > lastY;
            }

            return false;
        }

        // last touch position
        float touchDownX, touchDownY;

    }

}
