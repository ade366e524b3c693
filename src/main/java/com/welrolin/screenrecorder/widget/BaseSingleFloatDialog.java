/*
 * Keeps one draggable floating button in an overlay window, plus a delete zone that slides up from
 * the bottom during a drag and swallows the button if it is dropped there. One touch listener
 * drives the flow: a press stops the auto-hide timer, a move past a small threshold moves the
 * button and raises the zone, and a release either closes the button through the zone or steps it
 * to the nearest screen edge. Four seconds after docking, the side is reported through overridable
 * hooks, or through FloatDialogCallback when one is set. Dock side and coordinates are saved on
 * dismiss and read back on show.
 */
package com.welrolin.screenrecorder.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import unnamed.Analytics;
import unnamed.VisibilityEvent;

/**
 * Subclasses supply the button and delete-zone views and the docking hooks; callers then use show
 * and dismiss, and the constructor throws if no button view can be built.
 */
public abstract class BaseSingleFloatDialog {
    /**
     * Minimal concrete subclass: every docking and dismissal hook is a no-op and both view
     * factories return null.
     */
    public static class FloatDialogImp extends BaseSingleFloatDialog {
        /**
         * 可能是Activity形式的Context.
         *
         * @param context context
         */
        public FloatDialogImp(Context context) {
            super(context);
        }

        @Override
        protected View createLogoView(LayoutInflater inflater) {
            return null;
        }

        /**
         * 创建一个View作为悬浮球的主体视图.
         */
        @Override
        protected View createLogoViewWithListener(LayoutInflater inflater, View.OnTouchListener listener) {
            return null;
        }

        /**
         * 按下Logo时回调当前停靠方向.
         *
         * @param logo Logo View
         */
        @Override
        protected void onHintLocationChanged(int hintLocation, View logo) {

        }

        /**
         * 重点，Logo最终定格停靠在左边方向回调，据此可做些动画/动作/改变颜色.
         *
         * @param logo Logo View
         */
        @Override
        protected void onLeftHint(View logo) {

        }

        /**
         * 重点，Logo最终定格停靠在右边方向回调，据此可做些动画/动作/改变颜色.
         *
         * @param logo Logo View
         */
        @Override
        protected void onRightHint(View logo) {

        }

        /**
         * 重点，Logo最终定格停靠在上边方向回调，据此可做些动画/动作/改变颜色.
         *
         * @param logo Logo View
         */
        @Override
        protected void onTopHint(View logo) {

        }

        @Override
        protected void onBottomHint(View logo) {

        }

        @Override
        protected void onDismissed() {

        }
    }

    /**
     * Read once from app settings in initViews; when true, showDeleteView ignores non-forced
     * requests.
     */
    private boolean sysOverlayEnabled;

    public Context getContext() {
        return context;
    }

    /**
     * An Activity, a Service or another context; its type picks the window type and
     * activityContext in initLayoutParams.
     */
    private Context context;
    /**
     * 58dp, used to centre the delete zone horizontally; the button window itself is 40dp wide.
     */
    private int logoWidth;
    /**
     * Built once in initViews and added or removed as drags start and end; the code casts it to
     * FrameLayout and looks up screenshot_in_delete and logo_in_delete inside it.
     */
    private View deleteView;
    /**
     * Rebuilt on each show; its measured size drives the drag thresholds and the choice of dock
     * side.
     */
    private View logoView;
    private boolean inDeleteZone;   //已拖动至删除区域
    private int dockY = 0;          //删除区域的Y值
    private int halfLogoWidth;
    private int dockState = 1;      //删除区域状态：0——已显示，1——已隐藏，2——正在显示，3——正在隐藏
    private Vibrator vibrator;  //震动效果
    /**
     * When non-null, every view factory and hook call goes to it instead of the abstract methods.
     */
    private FloatDialogCallback callback;

    /**
     * Dock side codes used throughout: 0 left, 2 top, 3 bottom, and any other value (1 in
     * practice) right.
     */
    private int defaultHintLocation = 0;    //设置默认的停靠位置，默认在左边
    /**
     * Overwritten from preferences in restoreLocation and again on each release by settleToEdge.
     */
    private int locationHint = defaultHintLocation;


    /**
     * 悬浮窗当前是否显示
     *
     * @return true/false
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * True from a successful addView in show until the window is removed in dismiss.
     */
    private boolean shown;

    /**
     * @param context may be activity, service or application.
     */
    protected BaseSingleFloatDialog(Context context) {
        this.context = context;
        // May be null; updateDeleteState checks before vibrating.
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

        //初始化尺寸
        logoSizePx = DisplayUtils.dp2px(this.context, 64.0f);
        smallGapPx = DisplayUtils.dp2px(context, 2.0f);
        gapPx = DisplayUtils.dp2px(context, 4.0f);
        deleteMarginPx = DisplayUtils.dp2px(context, 20.0f);
        defaultYPx = DisplayUtils.dp2px(getContext(), 320.0f);

        // Order matters: restoreLocation inside initLayoutParams reads defaultYPx set above, and
        // initSizes needs the screenHeight that initLayoutParams measures.
        initLayoutParams();
        initSizes();
        initViews();
    }

    /**
     * 初始化控件宽高等数值
     */
    private void initSizes() {
        logoWidth = DisplayUtils.dp2px(context, 58.0f);
        logoHeight = DisplayUtils.dp2px(context, 58.0f);
        // Parks the delete zone 24dp above the bottom edge, the same height the slide animations
        // start from and return to.
        dockY = screenHeight - DisplayUtils.dp2px(context, 24.0f);
        halfLogoWidth = logoWidth / 2;
        deleteOffsetY = DisplayUtils.dp2px(context, 26.0f);
        logoOffsetX = DisplayUtils.dp2px(context, 18.0f);
    }

    protected abstract View createLogoView(LayoutInflater inflater);

    protected abstract View createLogoViewWithListener(LayoutInflater inflater, View.OnTouchListener listener);


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);

        deleteView = callback == null ? createLogoView(inflater) : callback.createLogoView(inflater);  //删除区域视图
        // Only the button view is checked; the touch listener is handed to the factory so the
        // returned view can attach it.
        logoView = callback == null ? createLogoViewWithListener(inflater, touchListener) : callback.createLogoViewWithListener(inflater, touchListener);    //悬浮窗

        if (logoView == null) {
            throw new IllegalArgumentException("Must impl GetViewCallback or impl " + getClass().getSimpleName() + "and make getLogoView() not return null !");
        }

        // Read only here, so later settings changes are not seen by this instance.
        sysOverlayEnabled = ScreenRecorderApp.getInstance().getSettings().getFirst();
    }

    /**
     * Created by the first show; touch handlers use it directly because the button can receive
     * touches only after show has attached it.
     */
    private CountDownTimer hideTimer;

    private WindowManager.LayoutParams deleteLayoutParams;
    private WindowManager.LayoutParams logoLayoutParams;
    private WindowManager windowManager;
    /**
     * These two flags track whether each view is currently added to the window manager, so add,
     * update and remove calls happen only in the matching state.
     */
    private boolean logoAttached;
    private boolean deleteViewAttached;


    private boolean moving = false;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onActionDown(event);
                    break;
                // hideDeleteView(true) closes the button if it was dropped in the delete zone,
                // otherwise slides the zone away; the button is then settled to an edge either
                // way.
                case MotionEvent.ACTION_UP:
                    hideDeleteView(true);    //隐藏“删除区域”
                    settleToEdge(false);    //边缘停靠
                    break;
                // A cancelled gesture inside the delete zone leaves the zone and the shrunken
                // button as they are.
                case MotionEvent.ACTION_CANCEL:
                    if (!inDeleteZone) {
                        hideDeleteView(true);    //隐藏“删除区域”
                        settleToEdge(false);    //边缘停靠
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    onActionMove(event);
                    break;
            }
            // Consuming every event keeps the button view's own touch handling from running.
            return true;    //自己处理
        }

    };


    /**
     * Four-second countdown whose ticks are ignored; on finish it reports the current dock side
     * once through the matching hook or callback method.
     */
    private void createHideTimer() {
        // 定时器，4s后根据停靠方向回调
        hideTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideTimer.cancel();

                if (locationHint == 2) {
                    if (callback == null) {
                        onTopHint(logoView);
                    } else {
                        callback.onTopHint(logoView);
                    }
                } else if (locationHint == 3) {
                    if (callback == null) {
                        onBottomHint(logoView);
                    } else {
                        callback.onBottomHint(logoView);
                    }
                } else if (locationHint == 0) {
                    if (callback == null) {
                        onLeftHint(logoView);
                    } else {
                        callback.onLeftHint(logoView);
                    }
                } else {
                    if (callback == null) {
                        onRightHint(logoView);
                    } else {
                        callback.onRightHint(logoView);
                    }
                }
            }
        };
    }

    /**
     * Bound to the main looper, so steps posted from animation updates run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Linear, so the per-frame step in settleToEdge grows evenly over its one second.
     */
    private Interpolator interpolator = new LinearInterpolator();

    /**
     * Inits.
     */
    private void initLayoutParams() {
        logoLayoutParams = new WindowManager.LayoutParams();
        deleteLayoutParams = new WindowManager.LayoutParams();

        // Activity and Service contexts get TYPE_APPLICATION_OVERLAY on API 26 and later, and
        // TYPE_PHONE before that. Any other context uses TYPE_APPLICATION_OVERLAY on API 26 and
        // later, TYPE_TOAST on API 19 to 23 and TYPE_PHONE otherwise.
        if (context instanceof Activity) {
            windowManager = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                logoLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                deleteLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                logoLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                deleteLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            activityContext = true;
        } else if (context instanceof Service) {
            windowManager = (WindowManager) ((Service) context).getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                logoLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                deleteLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                logoLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                deleteLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            activityContext = true;
        } else {
            windowManager = (WindowManager) (context).getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    logoLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    deleteLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    logoLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    deleteLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    logoLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    deleteLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                logoLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                deleteLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            activityContext = false;
        }

        // Measured before restoreLocation below, which places the button at screenWidth or
        // screenHeight for right or bottom docking.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        logoLayoutParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner.
        logoLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so key input stays with whatever window is underneath.
        logoLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        int y = screenHeight / 2;
        restoreLocation();
        logoLayoutParams.alpha = 1.0F;
        // Fixed 40dp square whatever the button view's own size.
        logoLayoutParams.width = DisplayUtils.dp2px(getContext(), 40.0f);;
        logoLayoutParams.height = DisplayUtils.dp2px(getContext(), 40.0f);;


        deleteLayoutParams.format = PixelFormat.RGBA_8888;
        deleteLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // No-limits layout lets the zone sit partly below the screen bottom while parked.
        deleteLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        deleteLayoutParams.x = 0;
        deleteLayoutParams.y = screenHeight - DisplayUtils.dp2px(context, 24.0f);
        deleteLayoutParams.alpha = 1.0F;
        deleteLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        deleteLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 从保存的数据中恢复停靠方向和位置.
     */
    private void restoreLocation() {

        // Falls back to the left side, y of 320dp and x of 0. Top or bottom docking keeps the
        // saved x and pins y to topMargin or screenHeight; left or right keeps the saved y and
        // pins x to 0 or screenWidth. Example: saved side 1 and y 500 give x = screenWidth, y =
        // 500.
        locationHint = BaseSingleFloatDialog.getSavedInt("hintLocationForBrushView", defaultHintLocation);
        int y = getSavedInt("locationYForBrushView", defaultYPx);
        int x = getSavedInt("locationXForBrushView", 0);
        if (locationHint == 2) {
            logoLayoutParams.x = x;
            logoLayoutParams.y = topMargin;
        } else if (locationHint == 3) {
            logoLayoutParams.x = x;
            logoLayoutParams.y = screenHeight;
        } else if (locationHint == 0) {
            logoLayoutParams.x = 0;
            logoLayoutParams.y = y;
        } else {
            logoLayoutParams.x = screenWidth;
            logoLayoutParams.y = y;
        }
    }

    /**
     * True for Activity and Service contexts, false otherwise; set in initLayoutParams.
     */
    private boolean activityContext = false;

    private float rawX, rawY;   //当前触摸点的屏幕坐标
    private float downRawX, downRawY;   //按下时的屏幕坐标，用来判断是否拖动
    private float touchOffsetX, touchOffsetY;   //按下时触摸点在Logo内的偏移量
    private int screenWidth, screenHeight;

    private int deleteOffsetY;  //判断Logo是否靠近删除区域时使用的偏移量
    private int logoOffsetX;    //判断Logo是否靠近删除区域时使用的偏移量
    private int logoHeight;


    /**
     * 计算删除区域位置用到的尺寸.
     */
    private int logoSizePx;
    private int smallGapPx;
    private int gapPx;
    private int deleteMarginPx;
    private int defaultYPx;

    /**
     * The in-view touch point keeps the finger over the same spot of the button during a drag; the
     * raw screen point is the origin for the drag thresholds.
     */
    private void onActionDown(MotionEvent event) {
        hideTimer.cancel(); //拖动中取消结束拖动后，自动吸附在某边缘的定时器

        // Reports the side the button was docked at before this press.
        if (callback == null) {
            onHintLocationChanged(locationHint, logoView);
        } else {
            callback.onHintLocationChanged(locationHint, logoView);
        }

        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        rawX = event.getRawX();
        rawY = event.getRawY();
    }

    private void onActionMove(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        // Counts as a drag only once the finger leaves a quarter of the button width from the
        // press point on either axis (the width is used for both); an 80px button needs more than
        // 20px. Below that the button does not move, so a tap does not shift it.
        if (Math.abs(rawX - downRawX) > logoView.getWidth() / 4 || Math.abs(rawY - downRawY) > logoView.getWidth() / 4) {
            hideTimer.cancel();
            showDeleteView(true);    //显示“删除区域”

            logoLayoutParams.x = (int) (rawX - touchOffsetX);
            // Subtracting half the height places the button half its height higher than the touch
            // offset alone would.
            logoLayoutParams.y = (int) (rawY - touchOffsetY) - logoView.getHeight() / 2;
            // The delete-zone check runs before updateLayout so a snapped position is what gets
            // drawn.
            updateDeleteState();
            updateLayout();
        }


    }

    /**
     * 悬浮球拖动到删除区域附近时吸附到删除区域并显示提示.
     */
    private void updateDeleteState() {

        // Counting dp2px sizes in dp, the button is in range when x + 24 is within 58 of
        // screenWidth/2 and y is within 58 of screenHeight/2 + 110 (26 + 64 + 20); logoHeight is
        // the tolerance on both axes.
        if (Math.abs((this.logoLayoutParams.x + this.logoOffsetX + gapPx + smallGapPx) - screenWidth / 2) <= this.logoHeight && Math.abs(this.logoLayoutParams.y - this.deleteOffsetY - ((screenHeight / 2) + logoSizePx) - deleteMarginPx) <= this.logoHeight) {
            // Pins the button at screenWidth/2 - 14dp and screenHeight/2 + 99dp (64 + 29 + 4 + 2)
            // on every move while it is in range.
            logoLayoutParams.x = screenWidth / 2 - deleteMarginPx + gapPx + smallGapPx;
           logoLayoutParams.y = screenHeight / 2 + logoSizePx + (this.halfLogoWidth) + gapPx + smallGapPx;
            if (!inDeleteZone) {    //第一次进入删除区域范围播放动画
                ((FrameLayout) deleteView).findViewById(R.id.screenshot_in_delete).setVisibility(View.VISIBLE);
                // Scale zero hides the button so only the zone's highlight shows.
                logoView.setScaleX(0.0f);
                logoView.setScaleY(0.0f);
                try {
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }

                // Set last so the highlight, shrink and vibration happen once per entry, not on
                // every move.
                inDeleteZone = true;
            }
        } else {
            // Any move outside range restores full size and clears the highlight and the flag.
            logoView.setScaleX(1.0f);
            logoView.setScaleY(1.0f);

            ((FrameLayout) deleteView).findViewById(R.id.screenshot_in_delete).setVisibility(View.GONE);
            inDeleteZone = false;
        }
    }

    /**
     * Only non-forced calls are blocked by sysOverlayEnabled, and the only caller passes true. A
     * running slide in either direction makes the call a no-op, so repeated move events do not
     * restart it.
     */
    private void showDeleteView(boolean force) {
        if (sysOverlayEnabled && !force) {
            return;
        }

        if (this.slideUpAnimator != null && this.slideUpAnimator.isRunning()) {
            return;
        }

        if (this.slideDownAnimator != null && this.slideDownAnimator.isRunning()) {
            return;
        }

        // Screen centre minus half of the 58dp logo width minus 24dp.
        deleteLayoutParams.x = screenWidth / 2 - logoWidth / 2 - DisplayUtils.dp2px(context, 24.0f);
        this.deleteLayoutParams.y = dockY;

        if (this.dockState == 1 && !this.deleteViewAttached) {    //初始状态时直接执行，否则等到动画结束后
            try {
                this.windowManager.addView(this.deleteView, this.deleteLayoutParams);
                this.deleteViewAttached = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.dockState == 0) {    // 滑动动画已运行拖动浮窗后直接跳过
            // Already raised: keep the zone at the raised height and skip the animation.
            deleteLayoutParams.y = screenHeight / 2 + DisplayUtils.dp2px(context, 60.0f);
            dockY = screenHeight / 2 + DisplayUtils.dp2px(context, 60.0f);
            if (this.deleteViewAttached) {
                windowManager.updateViewLayout(deleteView, deleteLayoutParams);
            }
            return;
        }

        // Slides from the parked height (bottom minus 24dp) to screen centre plus 60dp in 300ms;
        // each frame moves the window through dockY.
        slideUpAnimator = ValueAnimator.ofInt(screenHeight - DisplayUtils.dp2px(context, 24.0f), screenHeight / 2 + DisplayUtils.dp2px(context, 60.0f));
        slideUpAnimator.setDuration(300L);
        slideUpAnimator.setInterpolator(new LinearInterpolator());
        slideUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dockState = 2;
                dockY = (Integer) animation.getAnimatedValue();
                deleteLayoutParams.y = dockY;
                if (deleteViewAttached) {
                    try {
                        windowManager.updateViewLayout(deleteView, deleteLayoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        slideUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dockState = 2;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both mark the zone raised; hideDeleteView cancels this animator
                // and then slides down from wherever dockY stopped.
                dockState = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                dockState = 0;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (!slideUpAnimator.isRunning()) {
            slideUpAnimator.start();
        }
    }

    /**
     * Does nothing if the zone was never added. With the button in the zone, remove=true closes
     * the floating button entirely; otherwise the zone slides back down and detaches itself.
     */
    private void hideDeleteView(boolean remove) {
        if (!deleteViewAttached) {
            return;
        }

        // Cancelling the slide-up sets dockState to 0 through its listener and leaves dockY where
        // it stopped.
        if (this.slideUpAnimator != null && slideUpAnimator.isRunning()) {
            slideUpAnimator.cancel();
        }

        if (inDeleteZone) {    //进入删除区域后移除删除动画图标
            if (this.slideDownAnimator != null && this.slideDownAnimator.isRunning()) {
                this.slideDownAnimator.cancel();
            }

            if (remove) {
                // Stored before dismiss, which copies this flag into the app's recording-started
                // setting.
                PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenBrushView", false).apply();

                dismiss();
                ScreenRecorderApp.getInstance().setRecordingStarted(false);

                // Notifies EventBus subscribers that the button is now hidden.
                EventBus.getDefault().post(new VisibilityEvent(false));


                try {
                    ((FrameLayout) deleteView).findViewById(R.id.screenshot_in_delete).setVisibility(View.INVISIBLE);
                    if (deleteViewAttached) {
                        // Removed at once without the slide-down, and dockState reset so the next
                        // drag adds the zone again.
                        windowManager.removeViewImmediate(deleteView);
                        deleteViewAttached = false;
                        dockState = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ((FrameLayout) deleteView).findViewById(R.id.logo_in_delete).setVisibility(View.INVISIBLE);
                // With remove false, the zone's logo image is hidden, then stopAndRemove detaches
                // the zone and fires onDismissed while the button stays attached.
                stopAndRemove();
            }

        } else {
            // A slide-down already under way is left to finish.
            if (this.slideDownAnimator != null && this.slideDownAnimator.isRunning()) {
                return;
            }
            // Starts from the current dockY, so a half-raised zone slides down from where it
            // stopped.
            this.slideDownAnimator = ValueAnimator.ofInt(dockY, screenHeight - DisplayUtils.dp2px(context, 24.0f));
            this.slideDownAnimator.setDuration(300L);
            this.slideDownAnimator.setInterpolator(new LinearInterpolator());
            this.slideDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dockState = 3;
                    dockY = (Integer) animation.getAnimatedValue();
                    deleteLayoutParams.y = dockY;
                    if (deleteViewAttached) {
                        try {
                            windowManager.updateViewLayout(deleteView, deleteLayoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            this.slideDownAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dockState = 3;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel both detach the zone, so cancelling this animator elsewhere
                    // also takes the zone off screen.
                    dockState = 1;
                    try {
                        windowManager.removeViewImmediate(deleteView);
                        deleteViewAttached = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    dockState = 1;
                    try {
                        windowManager.removeViewImmediate(deleteView);
                        deleteViewAttached = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            if (!slideDownAnimator.isRunning()) {
                slideDownAnimator.start();
            }
        }
    }

    ValueAnimator slideUpAnimator;
    ValueAnimator slideDownAnimator;

    /**
     * Runs when the edge animation ends or is cancelled: clamps y to topMargin..screenHeight and x
     * to 0..screenWidth, pushes the layout, then restarts the four-second timer that reports the
     * dock side.
     */
    private void onHintTick() {
        if (logoLayoutParams.y < topMargin) {
            logoLayoutParams.y = topMargin;
        } else if (logoLayoutParams.y > screenHeight) {
            logoLayoutParams.y = screenHeight;
        }

        if (logoLayoutParams.x < 0) {
            logoLayoutParams.x = 0;
        } else if (Math.abs(logoLayoutParams.x) > screenWidth) {
            logoLayoutParams.x = screenWidth;
        }

        updateLayout();

        hideTimer.start();
    }

    protected boolean locked;

    private void settleToEdge(boolean force) {
        // Side edge distance is min(x, screenWidth - x - width). Example on a 1080 by 1920 screen
        // with an 80px button at x 300: that distance is 300, so y 100 docks top; at y 1500 the
        // bottom gap is 340, not below 300, so the side follows whether the finger's rawX is left
        // of 540.
        if (logoLayoutParams.y <= Math.min(logoLayoutParams.x, screenWidth - logoLayoutParams.x - logoView.getWidth())) {
            locationHint = 2;
        } else if (screenHeight - logoLayoutParams.y - logoView.getHeight() < Math.min(logoLayoutParams.x, screenWidth - logoLayoutParams.x - logoView.getWidth())) {
            locationHint = 3;
        } else {
            if (rawX < screenWidth / 2) {
                locationHint = 0;
            } else {
                locationHint = 1;
            }
        }


        // Value rising to 64 over one second; each update stores it as the pixel step and posts
        // one move toward the chosen side on the main handler.
        stepAnimator = ValueAnimator.ofInt(64);
        stepAnimator.setInterpolator(interpolator);
        stepAnimator.setDuration(1000);
        stepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedStep = (Integer) animation.getAnimatedValue();
                handler.post(tickRunnable);
            }
        });
        stepAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Cancel comes from onHintTickStep once the edge is reached; both paths clamp the
            // position and restart the hide timer.
            @Override
            public void onAnimationEnd(Animator animation) {
                onHintTick();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onHintTick();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (!stepAnimator.isRunning()) {
            stepAnimator.start();
        }

        // For a forced settle, or a tap that stayed within a fifth of the button size, the timer
        // is cancelled here; onHintTick still starts it again when the edge animation finishes.
        if (force
                || (!(Math.abs(rawX - downRawX) > logoView.getWidth() / 5)
                && !(Math.abs(rawY - downRawY) > logoView.getHeight() / 5))) {
            cancelHideTimer();
        }
    }

    /**
     * Null-safe because the timer exists only after the first show.
     */
    public void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    ValueAnimator stepAnimator = null;
    /**
     * Pixel step written by stepAnimator updates and read by onHintTickStep.
     */
    private int animatedStep;

    /**
     * Once the button is on or past any bound, it is clamped and the animator cancelled, ending
     * the run through onHintTick; otherwise it moves animatedStep pixels toward the chosen side,
     * so later steps move farther. Example: docking left from x 10 with a step of 12 gives x -2,
     * and the next step clamps it to 0 and stops.
     */
    private void onHintTickStep() {
        if (logoLayoutParams.x <= 0 || logoLayoutParams.x >= screenWidth
                || logoLayoutParams.y <= topMargin || logoLayoutParams.y >= screenHeight) {

            if (logoLayoutParams.x < 0) {
                logoLayoutParams.x = 0;
            } else if (Math.abs(logoLayoutParams.x) > screenWidth) {
                logoLayoutParams.x = screenWidth;
            }
            if (logoLayoutParams.y < topMargin) {
                logoLayoutParams.y = topMargin;
            } else if (logoLayoutParams.y > screenHeight) {
                logoLayoutParams.y = screenHeight;
            }

            if (stepAnimator.isRunning()) {
                stepAnimator.cancel();
            }
            updateLayout();
        } else {
            if (locationHint == 2) {
                logoLayoutParams.y -= animatedStep;
            } else if (locationHint == 3) {
                logoLayoutParams.y += animatedStep;
            } else if (locationHint == 0) {
                logoLayoutParams.x -= animatedStep;
            } else {
                logoLayoutParams.x += animatedStep;
            }
            updateLayout();
        }
    }

    private void updateLayout() {
        try {

            // If the button's upper half would cross the top edge, y snaps to topMargin; window
            // updates go out only while attached, and failures are only printed.
            if ((logoLayoutParams.y - (logoView.getHeight() / 2)) <= 0) {
                logoLayoutParams.y = topMargin;
            }
            if (logoAttached) {
                windowManager.updateViewLayout(logoView, logoLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean finished = false;

    /**
     * Smallest y the button is clamped to, in pixels rather than dp.
     */
    private int topMargin = 30;

    /**
     * Posted once per animation frame so each step runs on the main looper.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            onHintTickStep();
        }
    };

    /**
     * 显示悬浮窗.
     */
    public void show() {
        // Does nothing while the button is already attached.
        if (logoAttached) {
            return;
        }

        logoView = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh button view is built on every show, so the factory is called once per show.
        logoView = callback == null ? createLogoViewWithListener(inflater, touchListener) : callback.createLogoViewWithListener(inflater, touchListener);

        // Uses the side and position saved by the last dismiss.
        restoreLocation();

        try {
            if (!logoAttached) {
                windowManager.addView(logoView, logoLayoutParams);
                logoAttached = true;
            } else {
                windowManager.updateViewLayout(logoView, logoLayoutParams);
            }
            shown = true;
            // Persists the open state that dismiss later copies into the recording-started
            // setting.
            PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenBrushView", true).apply();

            if (hideTimer == null) {
                createHideTimer();
            }
            // Starts the countdown that reports the initial dock side after four seconds.
            hideTimer.start();
        } catch (Exception e) {
            // A failed addView is only printed, leaving logoAttached and shown false.
            e.printStackTrace();
        }
    }

    /**
     * 关闭弹窗视图.
     */
    public void dismiss() {
        // Copies the persisted open flag into the app's recording-started setting, so a caller
        // that wants it cleared writes false first, as hideDeleteView does.
        ScreenRecorderApp.getInstance().setRecordingStarted(PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getBoolean("OpenBrushView", false));

        // Side and coordinates are saved even when the button was not attached, for
        // restoreLocation on the next show.
        saveInt("hintLocationForBrushView", locationHint);
        saveInt("locationYForBrushView", logoLayoutParams.y);
        saveInt("locationXForBrushView", logoLayoutParams.x);

        try {
            if (logoAttached) {
                windowManager.removeViewImmediate(logoView);
                logoAttached = false;
                shown = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (logoView != null) {
            logoView.clearAnimation();
        }
        // Stops a pending dock-side report so no hook fires after removal.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * 停止动画并移除删除区域，之后回调{@link #onDismissed()}.
     */
    public void stopAndRemove() {
        logoView.clearAnimation();

        if (slideUpAnimator != null && slideUpAnimator.isRunning()) {
            slideUpAnimator.cancel();
        }

        // Cancelling a slide-down already detaches the zone through its listener, so the block
        // below then finds it detached.
        if (slideDownAnimator != null && slideDownAnimator.isRunning()) {
            this.slideDownAnimator.cancel();
        }

        try {
            if (deleteViewAttached) {
                windowManager.removeViewImmediate(deleteView);
                deleteViewAttached = false;
                dockState = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        finished = false;
        moving = false;
       // Only the delete zone is removed here; the button window stays attached.
       if (callback == null) {
            onDismissed();
        } else {
            callback.onDismissed();
        }
    }

    /**
     * Used when callback is null: the four side hooks fire from the hide timer after docking,
     * onHintLocationChanged on each press, and onDismissed from stopAndRemove.
     */
    protected abstract void onBottomHint(View logo);

    protected abstract void onHintLocationChanged(int locationHint, View logo);

    protected abstract void onLeftHint(View logo);

    protected abstract void onRightHint(View logo);

    protected abstract void onTopHint(View logo);

    protected abstract void onDismissed();

    /**
     * Replaces the abstract hooks when set; createLogoView builds the delete zone, which the code
     * treats as a FrameLayout holding screenshot_in_delete and logo_in_delete.
     */
    public interface FloatDialogCallback {

        View createLogoView(LayoutInflater inflater);

        /**
         * 创建一个View作为悬浮球的主体视图.
         */
        View createLogoViewWithListener(LayoutInflater inflater, View.OnTouchListener listener);

        /**
         * 按下Logo时回调当前停靠方向.
         *
         * @param logo Logo View
         */
        void onHintLocationChanged(int hintLocation, View logo);

        /**
         * 重点，Logo最终定格停靠在左边方向回调，据此可做些动画/动作/改变颜色.
         *
         * @param logo Logo View
         */
        void onLeftHint(View logo);

        /**
         * 重点，Logo最终定格停靠在右边方向回调，据此可做些动画/动作/改变颜色.
         *
         * @param logo Logo View
         */
        void onRightHint(View logo);

        /**
         * 重点，Logo最终定格停靠在上边方向回调，据此可做些动画/动作/改变颜色.
         *
         * @param logo Logo View
         */
        void onTopHint(View logo);


        void onBottomHint(View logo);

        void onDismissed();
    }

    /**
     * Reads the private floatBrushView preferences; any exception yields the default.
     */
    private static int getSavedInt(String key, int defaultValue) {
        try {
            return ScreenRecorderApp.getInstance().getSharedPreferences("floatBrushView", Context.MODE_PRIVATE).getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Written with apply, so the save is asynchronous; errors are only printed.
     */
    public static void saveInt(String key, int value) {
        try {
            SharedPreferences.Editor editor = ScreenRecorderApp.getInstance().getSharedPreferences("floatBrushView", Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
