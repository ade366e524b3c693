/*
 * Shows a floating logo bubble and an optional screenshot bubble as overlay windows through
 * WindowManager. Around them it manages four dock-side panels, a full-screen tip mask and a delete
 * target that slides up from the bottom while a bubble is dragged. Touch listeners drive each
 * bubble: a press stops its timers, a move follows the finger once past a quarter-width threshold,
 * and a release either drops the bubble on the delete target or picks the nearest screen edge and
 * lets a ValueAnimator push it there through main-thread step runnables. After the logo settles, a
 * 2-second hide timer runs the per-side hide hook; a 4-second idle timer then runs the matching
 * show hook when auto-hide is on, and the screenshot bubble has its own 4-second hide timer.
 * Visual changes go to the abstract hooks, or to a FloatDialogCallback when one is set, and dock
 * sides and positions are kept in two SharedPreferences files so the bubbles reappear where they
 * were left.
 */
package com.welrolin.screenrecorder.widget;

import org.greenrobot.eventbus.EventBus;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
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

import androidx.annotation.RequiresApi;

import com.jalralin.utils.MediaUtils;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import unnamed.Analytics;
import unnamed.CheckEvent;
import unnamed.FlagSet;

/**
 * Subclasses supply the views and visual hooks, while the base class handles window attachment,
 * touch handling, timers and saved positions. mainHandler runnables run on the main looper, and
 * CountDownTimer callbacks run on the looper of the thread that built the timer. The fields below
 * are shared between these callbacks and the touch listeners without locking.
 */
public abstract class BaseFloatDialog {
    /**
     * Edge codes shared by dockSide and screenshotDockSide. They are stored in SharedPreferences
     * as plain ints under hintLocation and hintLocationForScreenShot, so renumbering them would
     * change the meaning of saved values.
     */
    private static final int DRAG_SIDE_LEFT = 0;
    private static final int DRAG_SIDE_RIGHT = 1;
    private static final int DRAG_SIDE_TOP = 2;
    private static final int DRAG_SIDE_BOTTOM = 3;

    private Context context;
    /**
     * Snap animator updates post their step runnables through this handler, so each step of a logo
     * or screenshot move runs on the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Edge the logo is docked to. It is read from the hintLocation preference in initWindowParams,
     * recomputed by startLogoSnap on every release and saved again by dismiss. It selects which
     * side panel, which layout params and which hide or show hook are used.
     */
    protected int dockSide = DRAG_SIDE_RIGHT;
    /**
     * Same role as dockSide for the screenshot bubble: read in initScreenshotParams, set by
     * startScreenshotSnap and saved by hideScreenshot.
     */
    private int screenshotDockSide = DRAG_SIDE_LEFT;
    /**
     * Linear timing shared by both snap animators, so the step value grows evenly over the
     * one-second run.
     */
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * Rebuilt on every logo release. Its animated value is not a position but the number of pixels
     * added per update in stepLogoSnap, so the move speeds up as the value climbs toward 64.
     */
    ValueAnimator logoSnapAnimator = null;
    ValueAnimator screenshotSnapAnimator = null;
    /**
     * Move the delete target between deleteY_Bottom and deleteY_Top over 300 ms. showDeleteArea
     * returns while either one runs, and onLogoDropped cancels the slide in before starting the
     * slide out, so only one of them moves the target at a time.
     */
    ValueAnimator slideInAnimator;
    ValueAnimator slideOutAnimator;
    /**
     * getSystemService may return null here; each vibrate call checks for null and logs any
     * exception it throws.
     */
    private Vibrator vibrator;

    /**
     * The Shown and Hidden codes are also held in deleteAnimState_Shown and
     * deleteAnimState_Hidden; codes 2 and 3 are written only by the slide-in and slide-out
     * listeners.
     */
    private int deleteAnimState = 1;  // 0: Shown; 1: Hidden; 2: Slide in; 3: Slide out.
    /**
     * Four-second countdown, created lazily in showScreenshot; when it finishes it runs the hide
     * hook for screenshotDockSide.
     */
    private CountDownTimer screenshotTimer;
    /**
     * Two-second countdown after which the logo is tucked to its edge; restartHideTimer restarts
     * it after each settle, show or tip change.
     */
    private CountDownTimer hideTimer;
    /**
     * Four-second countdown that starts once the logo has been tucked; when it finishes it runs
     * the show hook for the current edge.
     */
    private CountDownTimer idleTimer;
    /**
     * Obtained once in initWindowParams; every add, update and remove of the overlay views goes
     * through it.
     */
    private WindowManager windowManager;

    /**
     * Built by the factories in initViews; screenshotView is replaced by a new view on each
     * showScreenshot.
     */
    private View logoView;
    private View topView;
    private View bottomView;
    private View leftView;
    private View rightView;
    private View tipView;
    private View screenshotView;
    private View deleteAreaView;

    /**
     * One set of layout params per window role. edgeParams is shared by the left and right panels,
     * topBottomParams by the top and bottom panels, and maskParams belongs to the full-screen tip.
     * Dragging writes new coordinates into these objects and then pushes them with
     * updateViewLayout.
     */
    private WindowManager.LayoutParams logoParams;
    private WindowManager.LayoutParams edgeParams;
    private WindowManager.LayoutParams topBottomParams;
    private WindowManager.LayoutParams screenshotParams;
    private WindowManager.LayoutParams maskParams;
    private WindowManager.LayoutParams deleteParams;

    /**
     * True while a snap is stepping or updateLogoLayout has just moved the logo. While it is set,
     * the hide and idle timers skip their hooks and showDockedTip returns before toggling the tip.
     */
    private boolean animating = false;
    /**
     * True while the tip mask and the current side panel are attached; showDockedTip reads it to
     * choose between showing and removing them.
     */
    private boolean isTipShown = false;
    /**
     * Set by hideDockedView when a drag starts with the tip shown, leaving the panel invisible but
     * still attached. showDockedTip sees the flag, detaches those views and clears it.
     */
    private boolean isHidden;
    /**
     * Each of these flags mirrors whether its view is attached to the WindowManager. Adds and
     * removes update the flag, and callers test it to choose between addView and updateViewLayout
     * and to avoid removing a detached view.
     */
    private boolean logoViewAdded;
    private boolean tipViewAdded;
    private boolean leftViewAdded;
    private boolean rightViewAdded;
    private boolean topViewAdded;
    private boolean bottomViewAdded;
    private boolean screenshotViewAdded;
    private boolean deleteViewAdded;
    /**
     * Not assigned in this class; when true, the delayed tip removal in showDockedTip returns
     * without detaching anything.
     */
    protected boolean isSuspended;
    /**
     * Maximum distance on each axis, equal to the logo diameter, between a bubble and the delete
     * target for the bubble to count as over it.
     */
    private int snapThreshold;
    /**
     * Length of a side panel along its edge: the height of the left and right panels and the width
     * of the top and bottom panels.
     */
    private int sideViewSize;
    private boolean logoShown;
    private boolean screenshotShown;
    /**
     * Vertical shift tied to the tip. It is subtracted from the side panel's y when the tip
     * appears, added back to the logo and the panel when the tip is removed, and added to the y
     * saved by dismiss.
     */
    private int dockOffsetY;

    // Touching-related
    private boolean isDragging;
    /**
     * True while the dragged bubble sits over the delete target; it decides whether a release
     * deletes the bubble or slides the target away.
     */
    private boolean isInDeleteArea;

    /**
     * Raw screen coordinates of the finger: the downRaw values are taken at the press and the
     * touchRaw values at the latest event. Their difference measures how far the finger moved, and
     * touchRawX alone picks left or right when snapping.
     */
    private float touchRawX;
    private float touchRawY;
    private float downRawX;
    private float downRawY;
    /**
     * Finger position inside the pressed view, taken from event.getX and getY. Subtracting it from
     * the raw position keeps the same point of the view under the finger while dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Latest animated step sizes, written by the snap animators and read by the posted step
     * runnables.
     */
    private int logoSnapStep;
    private int screenshotSnapStep;

    /**
     * Default display size, measured once in initWindowParams; every edge, clamp and centre
     * calculation uses these two values.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Current top of the delete target. It starts at deleteY_Bottom, follows the slide animators,
     * and the slide out begins from wherever it is.
     */
    private int deleteY;
    private int logoWidth;
    /**
     * Pixel sizes converted once from dp in the constructor. At a density of 3, for example,
     * logoDiameter is 174 px, sideViewSize 570 px and bottomMargin 180 px.
     */
    private int deleteZoneOffset;
    private int gapSmall;
    private int gapMedium;
    private int gapLarge;
    private int hintSize;
    private int deleteAreaPadding;
    private int logoEdgeInset;
    private int logoDiameter;
    private int deleteSize;
    private int bottomMargin;
    private int sideOffsetX;
    private int topOffsetY;

    /**
     * Eight-entry offset tables built in the constructor for subclasses; each table repeats its
     * first four values in its last four. The left and right X tables push away from the edge by
     * shadowLarge while their Y tables sweep from +shadowMax to -shadowMax, and the top and bottom
     * tables do the same with the axes swapped.
     */
    protected int[] leftShadowX;
    protected int[] leftShadowY;
    protected int[] rightShadowX;
    protected int[] rightShadowY;
    protected int[] topShadowX;
    protected int[] topShadowY;
    protected int[] bottomShadowX;
    protected int[] bottomShadowY;
    private int shadowLarge;
    private int shadowMedium;
    private int shadowSmall;
    private int shadowMax;
    private int screenshotPaddingY;
    private int screenshotPaddingX;

    /**
     * Y of the screenshot bubble when no position has been saved: 320 dp from the top.
     */
    private int screenshotDefaultY;

    private int sideOffsetY;
    private int sideOffsetXBase;
    /**
     * Smallest y each bubble may take; the snap steps and clamps stop at these values.
     */
    private int screenshotMinY = 30;
    private int logoMinY = 25;

    /**
     * Loaded from the app settings in initViews and changed through setAutoHideEnabled. When true,
     * logo drags show no delete target and cannot mark the logo for deletion. When false, the idle
     * timer cancels itself and runs no show hook.
     */
    private boolean autoHideEnabled;

    private int logoHalfWidth;
    /**
     * Optional replacement for the abstract hooks: wherever it is non-null, its methods are called
     * instead of this class's own.
     */
    private FloatDialogCallback callback;
    /**
     * True when built from an Activity or a Service context; all three context cases get the
     * WindowManager through getSystemService.
     */
    private boolean appWindowMode = false;
    private int deleteAnimState_Shown = 0;
    private int deleteAnimState_Hidden = 1;
    /**
     * Edges used when no dock side has been saved: the logo defaults to the right and the
     * screenshot bubble to the left.
     */
    private int defaultLogoHint = DRAG_SIDE_RIGHT;
    private int defaultScreenshotHint = DRAG_SIDE_LEFT;

    /**
     * Resting y of the shown delete target, bottomMargin below the vertical centre. For a 1920 px
     * tall screen at density 3 this is 960 + 180 = 1140.
     */
    private int deleteY_Top() {
        return screenHeight / 2 + bottomMargin;
    }

    public boolean isAppWindowMode() {
        return appWindowMode;
    }

    /**
     * Makes the next snap measure from the logo's current x. startLogoSnap picks left or right
     * from touchRawX and places the side panel from it, and a zero x distance from downRawX counts
     * toward a tap.
     */
    public void syncTouchPositionX() {
        touchRawX = logoParams.x;
        downRawX = logoParams.x;
    }

    /**
     * Hidden y of the delete target, logoEdgeInset above the bottom: 1920 - 72 = 1848 at density
     * 3.
     */
    private int deleteY_Bottom() {
        return screenHeight - logoEdgeInset;
    }

    /**
     * Takes effect at the next check, because the idle timer ticks, the logo drag and
     * showDeleteArea all read the field directly.
     */
    public void setAutoHideEnabled(boolean enabled) {
        autoHideEnabled = enabled;
    }

    public Context getContext() {
        return context;
    }

    public boolean isTipShown() {
        return isTipShown;
    }

    /**
     * Converts every fixed dp size first, because the steps below read them. initWindowParams
     * places the side panels with sideViewSize, sideOffsetY and sideOffsetXBase, initSizes needs
     * screenHeight from initWindowParams, and initViews attaches the logo and starts the hide
     * timer. The listener fields are set by their initializers before this body runs, so initViews
     * can hand them to the factories.
     */
    protected BaseFloatDialog(Context context) {
        this.context = context;
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        deleteZoneOffset = DisplayUtils.dpToPx(this.context, 64);
        gapSmall = DisplayUtils.dpToPx(this.context, 2);
        gapMedium = DisplayUtils.dpToPx(this.context, 3);
        gapLarge = DisplayUtils.dpToPx(this.context, 4);
        deleteAreaPadding = DisplayUtils.dpToPx(this.context, 20);
        hintSize = DisplayUtils.dpToPx(this.context, 22);
        logoEdgeInset = DisplayUtils.dpToPx(this.context, 24);
        logoDiameter = DisplayUtils.dpToPx(this.context, 58);
        deleteSize = DisplayUtils.dpToPx(this.context, 40);
        bottomMargin = DisplayUtils.dpToPx(this.context, 60);
        sideViewSize = DisplayUtils.dpToPx(this.context, 190);
        sideOffsetX = DisplayUtils.dpToPx(this.context, 108);
        topOffsetY = DisplayUtils.dpToPx(this.context, 122);

        // shadowMedium equals shadowSmall, so the left and right Y tables and the top and bottom X
        // tables use the same middle offset.
        shadowLarge = DisplayUtils.dpToPx(context, 10);
        shadowSmall = DisplayUtils.dpToPx(context, 5);
        shadowMax = DisplayUtils.dpToPx(context, 16);
        shadowMedium = shadowSmall;
        screenshotDefaultY = DisplayUtils.dpToPx(getContext(), 320);

        // At density 3, shadowLarge is 30, shadowSmall 15 and shadowMax 48. That gives X {0, -30,
        // -30, 0, ...} and Y {48, 15, -15, -48, ...}.
        leftShadowX = new int[]{0, -shadowLarge, -shadowLarge, 0, 0, -shadowLarge, -shadowLarge, 0};
        leftShadowY = new int[]{shadowMax, shadowMedium, -shadowMedium, -shadowMax, shadowMax, shadowMedium, -shadowMedium, -shadowMax};

        rightShadowX = new int[]{0, shadowLarge, shadowLarge, 0, 0, shadowLarge, shadowLarge, 0};
        rightShadowY = new int[]{shadowMax, shadowMedium, -shadowMedium, -shadowMax, shadowMax, shadowMedium, -shadowMedium, -shadowMax};

        topShadowX = new int[]{shadowMax, shadowSmall, -shadowSmall, -shadowMax, shadowMax, shadowSmall, -shadowSmall, -shadowMax};
        topShadowY = new int[]{0, shadowLarge, shadowLarge, 0, 0, shadowLarge, shadowLarge, 0};

        bottomShadowX = new int[]{shadowMax, shadowSmall, -shadowSmall, -shadowMax, shadowMax, shadowSmall, -shadowSmall, -shadowMax};
        bottomShadowY = new int[]{0, -shadowLarge, -shadowLarge, 0, 0, -shadowLarge, -shadowLarge, 0};

        // Both offsets must be set before initWindowParams: it uses sideOffsetY to place the left
        // and right panels and reaches sideOffsetXBase through computeSideX for the top and bottom
        // panels.
        sideOffsetY = logoEdgeInset;
        sideOffsetXBase = DisplayUtils.dpToPx(this.context, 28);

        initWindowParams();
        initSizes();
        createHideTimer();
        initViews();
    }

    /**
     * Runs after initWindowParams because deleteY_Bottom reads screenHeight. The delete target
     * starts at its hidden bottom row, and the hover threshold equals the logo diameter; for 174
     * px, logoHalfWidth is 87.
     */
    private void initSizes() {
        logoWidth = logoDiameter;
        snapThreshold = logoWidth;
        deleteY = deleteY_Bottom();
        logoHalfWidth = logoWidth / 2;
        screenshotPaddingY = DisplayUtils.dpToPx(this.context, 26);
        screenshotPaddingX = DisplayUtils.dpToPx(this.context, 18);
    }

    /**
     * Builds every overlay view from the callback if one is set, otherwise from the subclass
     * factories, and then attaches only the logo. The delete target, tip and side panels are
     * attached later, when they are needed. The logo factory must return a view, otherwise this
     * throws IllegalArgumentException.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (callback == null) {
            deleteAreaView = createDeleteView(inflater);
            tipView = createTipView(inflater);

            logoView = createLogoView(inflater);
            leftView = createLeftView(inflater, logoTouchListener);
            rightView = createRightView(inflater, logoTouchListener);
            topView = createTopView(inflater, logoTouchListener);
            bottomView = createBottomView(inflater, logoTouchListener);

            screenshotView = createScreenshotView(inflater, screenshotTouchListener);
        } else {
            deleteAreaView = callback.createDeleteView(inflater);
            tipView = callback.createTipView(inflater);

            logoView = callback.createLogoView(inflater);
            leftView = callback.createLeftView(inflater, logoTouchListener);
            rightView = callback.createRightView(inflater, logoTouchListener);
            topView = callback.createTopView(inflater, logoTouchListener);
            bottomView = callback.createBottomView(inflater, logoTouchListener);

            screenshotView = callback.createScreenshotView(inflater, screenshotTouchListener);
        }

        if (tipView != null) {
            tipView.setOnClickListener(tipClickListener);
        }

        if (logoView != null) {
            logoView.setOnTouchListener(logoTouchListener);
        } else {
            throw new IllegalArgumentException("Must impl GetViewCallback or impl " + getClass().getSimpleName() + "and make getLogoView() not return null !");
        }

        // Auto-hide starts from the saved app setting each time a dialog is built.
        autoHideEnabled = ScreenRecorderApp.getInstance().getSettings().getFirst();
        try {
            // The logo is attached only when it is not attached yet, the app's mic flag is off and
            // FloatingService does not ask to hide it. Setting flagFromAction lets a later dismiss
            // run.
            if (!logoViewAdded
                    && !ScreenRecorderApp.getInstance().isMicEnabled()
                    && !FloatingService.shouldHideFloatView()) {
                windowManager.addView(logoView, logoParams);
                logoViewAdded = true;
                logoShown = true;
                FloatingService.flagFromAction = true;
            } else {
                // If the logo is not attached, WindowManager rejects this update with an
                // exception; the catch below prints it and the logo stays detached until showLogo
                // adds it.
                windowManager.updateViewLayout(logoView, logoParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hide countdown starts, and the idle timer is reset, even when the logo was not
        // attached.
        restartHideTimer(true);
    }

    /**
     * Removes and re-adds the visible side panel for dockSide, and then the logo, each with its
     * current params, so the logo is added after its panel. Views that are not attached are
     * skipped, and a failure on one view is printed without stopping the next.
     */
    public void reattachViews() {
        if (isTipShown()) {
            if (dockSide == DRAG_SIDE_LEFT) {
                if (leftViewAdded) {
                    try {
                        windowManager.removeViewImmediate(leftView);
                        windowManager.addView(leftView, edgeParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (dockSide == DRAG_SIDE_TOP) {
                if (topViewAdded) {
                    try {
                        windowManager.removeViewImmediate(topView);
                        windowManager.addView(topView, topBottomParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (dockSide == DRAG_SIDE_RIGHT) {
                if (rightViewAdded) {
                    try {
                        windowManager.removeViewImmediate(rightView);
                        windowManager.addView(rightView, edgeParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (dockSide == DRAG_SIDE_BOTTOM) {
                if (bottomViewAdded) {
                    try {
                        windowManager.removeViewImmediate(bottomView);
                        windowManager.addView(bottomView, topBottomParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (logoViewAdded) {
            try {
                windowManager.removeViewImmediate(logoView);
                windowManager.addView(logoView, logoParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets a caller supply the views and react to state changes without subclassing. Each method
     * matches the abstract hook of the same name, and each dispatch site calls one or the other
     * depending on whether callback is null.
     */
    public interface FloatDialogCallback {
        View createLogoView(LayoutInflater inflater);

        View createTipView(LayoutInflater inflater);

        View createDeleteView(LayoutInflater inflater);

        View createTopView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

        View createBottomView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

        View createLeftView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

        View createRightView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

        View createScreenshotView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

        void onDismissed();

        void onLogoPickedUp(int dockSide, View v);

        void onScreenshotPickedUp(int dockSide, View v);

        void onLogoDragged(View v, boolean animating, boolean dragging, float alpha);

        void hideLogoLeft(View v);

        void hideLogoRight(View v);

        void hideLogoTop(View v);

        void hideLogoBottom(View v);

        void showLogoLeft(View v);

        void showLogoRight(View v);

        void showLogoTop(View v);

        void showLogoBottom(View v);

        void hideScreenshotLeft(View v);

        void hideScreenshotRight(View v);

        void hideScreenshotTop(View v);

        void hideScreenshotBottom(View v);

        void onTopSideShown(View v);

        void onBottomSideShown(View v);

        void onLeftSideShown(View v);

        void onRightSideShown(View v);

        void onLogoShown(View v);

        void onLogoReset(View v);
    }

    /**
     * The one-second ticks do nothing; only the finish matters. Any screenshotDockSide other than
     * top, bottom or left is treated as right.
     */
    private void createScreenshotTimer() {
        screenshotTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                screenshotTimer.cancel();
                if (screenshotDockSide == DRAG_SIDE_TOP) {
                    if (callback == null) {
                        hideScreenshotTop(screenshotView);
                    } else {
                        callback.hideScreenshotTop(screenshotView);
                    }
                } else if (screenshotDockSide == DRAG_SIDE_BOTTOM) {
                    if (callback == null) {
                        hideScreenshotBottom(screenshotView);
                    } else {
                        callback.hideScreenshotBottom(screenshotView);
                    }
                } else if (screenshotDockSide == DRAG_SIDE_LEFT) {
                    if (callback == null) {
                        hideScreenshotLeft(screenshotView);
                    } else {
                        callback.hideScreenshotLeft(screenshotView);
                    }
                } else {
                    if (callback == null) {
                        hideScreenshotRight(screenshotView);
                    } else {
                        callback.hideScreenshotRight(screenshotView);
                    }
                }
            }
        };
    }

    /**
     * When showing, the tip becomes visible first and keeps its alpha if getTipConfig returns
     * null. Otherwise alpha becomes 0 when instant is true, or when the config's first flag is set
     * and its second is not (&& binds tighter than ||), and 1 in every other case. Hiding sets
     * GONE without touching alpha.
     */
    void updateTipVisibility(boolean visible, boolean instant) {
        if (visible) {
            tipView.setVisibility(View.VISIBLE);
            FlagSet config = getTipConfig();
            if (config == null) {
                return;
            }
            if (instant || config.getFirst() && !config.getSecond()) {
                tipView.setAlpha(0);
            } else {
                tipView.setAlpha(1);
            }
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies the flags read by updateTipVisibility; returning null leaves the tip alpha
     * unchanged.
     */
    protected abstract FlagSet getTipConfig();

    /**
     * Passing true also cancels the idle timer so the logo does not pop out while the hide
     * countdown restarts; false leaves a running idle countdown alone. The hide timer is recreated
     * if missing, and start begins a full two-second countdown from now.
     */
    protected void restartHideTimer(boolean resetIdleTimer) {
        if (resetIdleTimer) {
            cancelIdleTimer();
        }
        if (this.hideTimer == null) {
            createHideTimer();
        }
        this.hideTimer.start();
    }

    /**
     * Two seconds with one-second ticks. A tick cancels the countdown once a drag is under way,
     * unless that drag has already hidden the panel. On finish, a tip that is still shown is
     * toggled off through showDockedTip; then, unless the logo is moving, the hide hook for
     * dockSide runs and the idle countdown begins.
     */
    private void createHideTimer() {
        hideTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long l) {
                if (isDragging && !isHidden) {
                    hideTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isDragging && !isHidden) {
                    hideTimer.cancel();
                    return;
                }
                if (isTipShown && !isHidden) {
                    showDockedTip();
                }

                if (!animating) {
                    if (dockSide == DRAG_SIDE_TOP) {
                        if (callback == null) {
                            hideLogoTop(logoView);
                        } else {
                            callback.hideLogoTop(logoView);
                        }
                    } else if (dockSide == DRAG_SIDE_BOTTOM) {
                        if (callback == null) {
                            hideLogoBottom(logoView);
                        } else {
                            callback.hideLogoBottom(logoView);
                        }
                    } else if (dockSide == DRAG_SIDE_LEFT) {
                        if (callback == null) {
                            hideLogoLeft(logoView);
                        } else {
                            callback.hideLogoLeft(logoView);
                        }
                    } else {
                        if (callback == null) {
                            hideLogoRight(logoView);
                        } else {
                            callback.hideLogoRight(logoView);
                        }
                    }
                    startIdleTimer();
                }
            }
        };
    }

    /**
     * Keeps the idle countdown from being restarted by each hide. Only onLogoTouchDown clears it,
     * so after one idle start the next waits until the logo has been pressed again.
     */
    private boolean idleTimerStarted;

    private void startIdleTimer() {
        if (idleTimer == null) {
            createIdleTimer();
        }
        if (!idleTimerStarted) {
            idleTimer.start();
        }
        idleTimerStarted = true;
    }

    private void cancelIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }
    }

    /**
     * Four seconds with one-second ticks. Each tick cancels it if a drag is under way, the panel
     * is hidden or auto-hide is off. On finish it first cancels the hide countdown, rechecks the
     * same conditions, and then runs the show hook for dockSide unless the logo is moving.
     */
    private void createIdleTimer() {
        idleTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {
                if (isDragging || isHidden || !autoHideEnabled) {
                    idleTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
                if (isDragging || isHidden || !autoHideEnabled) {
                    idleTimer.cancel();
                    return;
                }
                if (!animating) {
                    if (dockSide == DRAG_SIDE_TOP) {
                        if (callback == null) {
                            showLogoTop(logoView);
                        } else {
                            callback.showLogoTop(logoView);
                        }
                    } else if (dockSide == DRAG_SIDE_BOTTOM) {
                        if (callback == null) {
                            showLogoBottom(logoView);
                        } else {
                            callback.showLogoBottom(logoView);
                        }
                    } else if (dockSide == DRAG_SIDE_LEFT) {
                        if (callback == null) {
                            showLogoLeft(logoView);
                        } else {
                            callback.showLogoLeft(logoView);
                        }
                    } else {
                        if (callback == null) {
                            showLogoRight(logoView);
                        } else {
                            callback.showLogoRight(logoView);
                        }
                    }
                }
            }
        };
    }

    /**
     * Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows, so all six
     * params get that type.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setOverlayTypeO() {
        logoParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        edgeParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        topBottomParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        screenshotParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        maskParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        deleteParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * TYPE_PHONE covers Android M up to O, and setOverlayTypeToast also falls back to it.
     */
    private void setOverlayTypeLegacy() {
        logoParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        edgeParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        topBottomParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        screenshotParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        maskParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        deleteParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Used below Android M, where every overlay window takes TYPE_TOAST.
     */
    private void setOverlayTypeToast() {
        try {
            logoParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            edgeParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            topBottomParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            screenshotParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            maskParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            deleteParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } catch (Exception e) {
            Analytics.logException(e);
            setOverlayTypeLegacy();
        }
    }

    /**
     * Chooses one window type per API level and applies it to all six params, so the logo, panels,
     * mask, screenshot and delete target are all the same kind of window.
     */
    private void setOverlayType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setOverlayTypeO();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setOverlayTypeLegacy();
        } else {
            setOverlayTypeToast();
        }
    }

    /**
     * Creates the six param sets, gets the WindowManager and window type, measures the display,
     * and then restores the logo's saved edge and position. On the left and right edges the saved
     * x is ignored and the logo sits at x 0 or screenWidth. On the top and bottom edges the saved
     * x is kept and y is pinned to logoMinY or screenHeight.
     */
    private void initWindowParams() {
        logoParams = new WindowManager.LayoutParams();
        edgeParams = new WindowManager.LayoutParams();
        topBottomParams = new WindowManager.LayoutParams();
        screenshotParams = new WindowManager.LayoutParams();
        maskParams = new WindowManager.LayoutParams();
        deleteParams = new WindowManager.LayoutParams();

        if (this.context instanceof Activity) {
            windowManager = (WindowManager) ((Activity) this.context).getSystemService(Context.WINDOW_SERVICE);
            setOverlayType();
            appWindowMode = true;
        } else if (this.context instanceof Service) {
            windowManager = (WindowManager) ((Service) this.context).getSystemService(Context.WINDOW_SERVICE);
            setOverlayType();
            appWindowMode = true;
        } else {
            windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            setOverlayType();
            appWindowMode = false;
        }

        // Measured once here and used unchanged by every later placement.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        // Gravity TOP|LEFT makes x and y absolute offsets from the top-left corner.
        // FLAG_NOT_FOCUSABLE keeps key input going to the window below while the bubble still
        // receives touches.
        logoParams.format = PixelFormat.RGBA_8888;
        logoParams.gravity = Gravity.TOP | Gravity.LEFT;
        logoParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        edgeParams.format = PixelFormat.RGBA_8888;
        edgeParams.gravity = Gravity.TOP | Gravity.LEFT;
        edgeParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        topBottomParams.format = PixelFormat.RGBA_8888;
        topBottomParams.gravity = Gravity.TOP | Gravity.LEFT;
        topBottomParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        screenshotParams.format = PixelFormat.RGBA_8888;
        screenshotParams.gravity = Gravity.TOP | Gravity.LEFT;
        screenshotParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // dockSide is restored before the position, so the branches below know which coordinate to
        // pin to an edge.
        dockSide = getLogoPref("hintLocation", defaultLogoHint);
        int defaultY = screenHeight / 2;
        int savedY = getLogoPref("locationY", defaultY);
        int defaultX = 0;
        int savedX = getLogoPref("locationX", defaultX);

        if (dockSide == DRAG_SIDE_TOP) {
            logoParams.x = savedX;
            topBottomParams.x = computeSideX();
        } else if (dockSide == DRAG_SIDE_BOTTOM) {
            logoParams.x = savedX;
            topBottomParams.x = computeSideX();
        } else if (dockSide == DRAG_SIDE_LEFT) {
            logoParams.x = 0;
            edgeParams.x = 0;
        } else {
            logoParams.x = screenWidth;
            edgeParams.x = screenWidth;
        }
        if (dockSide == DRAG_SIDE_TOP) {
            logoParams.y = logoMinY;
            topBottomParams.y = logoParams.y;
        } else if (dockSide == DRAG_SIDE_BOTTOM) {
            logoParams.y = screenHeight;
            topBottomParams.y = logoParams.y;
        } else if (savedY == 0 || savedY == defaultY) {
            logoParams.y = defaultY;
            edgeParams.y = defaultY - sideViewSize / 2 + sideOffsetY;
        } else {
            logoParams.y = savedY;
            edgeParams.y = savedY - (sideViewSize / 2) + sideOffsetY;
        }

        // The screenshot position is restored from its own preference file.
        initScreenshotParams();

        logoParams.alpha = 1.0f;
        logoParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        logoParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Side panels are sideViewSize long along their edge and wrap their content across it; the
        // screenshot window is a fixed square, deleteSize (40 dp) on each side.
        edgeParams.alpha = 1.0f;
        edgeParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        edgeParams.height = sideViewSize;

        topBottomParams.alpha = 1.0f;
        topBottomParams.width = sideViewSize;
        topBottomParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        screenshotParams.alpha = 1.0f;
        screenshotParams.width = deleteSize;
        screenshotParams.height = deleteSize;

        // The tip mask covers the whole display: y starts one status-bar height above the top and
        // the height adds that amount back, which FLAG_LAYOUT_NO_LIMITS allows to extend past the
        // screen bounds.
        maskParams.format = PixelFormat.RGBA_8888;
        maskParams.gravity = Gravity.TOP | Gravity.START;
        maskParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        maskParams.x = 0;
        maskParams.y = -MediaUtils.getStatusBarHeight(getContext());
        maskParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        Point screenSize = DisplayUtils.getRealScreenSize(getContext());
        maskParams.height = screenSize.y + MediaUtils.getStatusBarHeight(getContext());

        // The delete target starts at its hidden bottom row; showDeleteArea sets its x on each
        // call.
        deleteParams.format = PixelFormat.RGBA_8888;
        deleteParams.gravity = Gravity.TOP | Gravity.LEFT;
        deleteParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        deleteParams.x = 0;
        deleteParams.y = deleteY_Bottom();
        deleteParams.alpha = 1.0f;
        deleteParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        deleteParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Reads the screenshot's saved edge and position. Top and bottom docks keep the saved x and
     * pin y to screenshotMinY or screenHeight, while left and right docks keep the saved y and pin
     * x to 0 or screenWidth. showScreenshot calls this on each show, so the bubble reappears where
     * hideScreenshot last stored it.
     */
    private void initScreenshotParams() {
        screenshotDockSide = getScreenshotPref("hintLocationForScreenShot", defaultScreenshotHint);
        int defaultY = screenshotDefaultY;
        int savedY = getScreenshotPref("locationYForScreenShot", defaultY);

        int defaultX = 0;
        int savedX = getScreenshotPref("locationXForScreenShot", defaultX);

        if (screenshotDockSide == DRAG_SIDE_TOP) {
            screenshotParams.x = savedX;
            screenshotParams.y = screenshotMinY;
        } else if (screenshotDockSide == DRAG_SIDE_BOTTOM) {
            screenshotParams.x = savedX;
            screenshotParams.y = screenHeight;
        } else if (screenshotDockSide == DRAG_SIDE_LEFT) {
            screenshotParams.x = 0;
            screenshotParams.y = savedY;
        } else {
            screenshotParams.x = screenWidth;
            screenshotParams.y = savedY;
        }
    }

    /**
     * Stops the screenshot's hide countdown so the bubble stays out while held. The timer is
     * created in showScreenshot, which attaches the view that receives these touches.
     */
    private void onScreenshotTouchDown(MotionEvent event) {
        screenshotTimer.cancel();
        if (callback == null) {
            onScreenshotPickedUp(screenshotDockSide, screenshotView);
        } else {
            callback.onScreenshotPickedUp(screenshotDockSide, screenshotView);
        }
        touchOffsetX = event.getX();
        touchOffsetY = event.getY();

        downRawX = event.getRawX();
        downRawY = event.getRawY();

        touchRawX = downRawX;
        touchRawY = downRawY;
    }

    /**
     * Realigns the side panel with the logo, clears the moving flag, allows a new idle start and
     * stops both countdowns so the logo stays out while pressed. The press point is stored as both
     * the drag origin and the latest point, so a release with no move counts as a tap.
     */
    private void onLogoTouchDown(MotionEvent event) {
        if (dockSide == DRAG_SIDE_LEFT || dockSide == DRAG_SIDE_RIGHT) {
            edgeParams.y = computeSideY();
        } else if (dockSide == DRAG_SIDE_TOP || dockSide == DRAG_SIDE_BOTTOM) {
            topBottomParams.x = computeSideX();
        }

        animating = false;
        idleTimerStarted = false;
        hideTimer.cancel();
        cancelIdleTimer();
        if (callback == null) {
            onLogoPickedUp(dockSide, logoView);
        } else {
            callback.onLogoPickedUp(dockSide, logoView);
        }

        touchOffsetX = event.getX();
        touchOffsetY = event.getY();

        downRawX = event.getRawX();
        downRawY = event.getRawY();

        touchRawX = downRawX;
        touchRawY = downRawY;
    }

    /**
     * Nothing moves until the finger has gone more than a quarter of the bubble's width from the
     * press point on either axis; for a 120 px bubble that is 30 px. Past that, the hide countdown
     * stops, the delete target appears even with auto-hide on, and the bubble follows the finger,
     * raised by half its height.
     */
    private void onScreenshotDrag(MotionEvent event) {
        touchRawX = event.getRawX();
        touchRawY = event.getRawY();

        if (Math.abs(touchRawX - downRawX) > screenshotView.getWidth() / 4
                || Math.abs(touchRawY - downRawY) > screenshotView.getWidth() / 4
                ) {
            screenshotTimer.cancel();
            showDeleteArea(true);
            screenshotParams.x = (int) (touchRawX - touchOffsetX);
            screenshotParams.y = (int) (touchRawY - touchOffsetY) - screenshotView.getHeight() / 2;

            updateScreenshotDeleteHover();
            updateScreenshotLayout();
        }
    }

    /**
     * isDragging is cleared on every move and set again only once the finger is more than a
     * quarter of the logo width from the press point. Past that, the logo follows the finger,
     * raised by a quarter of its height, the panel params follow it, and the delete target and
     * hover test run. Inside the threshold the hook receives animating false, true as the third
     * argument and alpha 0.
     */
    private void onLogoDrag(MotionEvent event) {
        isDragging = false;
        touchRawX = event.getRawX();
        touchRawY = event.getRawY();

        if (Math.abs(touchRawX - downRawX) > logoView.getWidth() / 4
                || Math.abs(touchRawY - downRawY) > logoView.getWidth() / 4
                ) {
            showDeleteArea(false);
            logoParams.x = (int) (touchRawX - touchOffsetX);
            logoParams.y = (int) (touchRawY - touchOffsetY) - logoView.getHeight() / 4;

            edgeParams.x = (int) (touchRawX - touchOffsetX);
            edgeParams.y = computeSideY();
            topBottomParams.x = computeSideX();
            topBottomParams.y = logoParams.y;

            updateLogoDeleteHover();
            isDragging = true;

            // updateLogoLayout sets animating, so the hook call below reports the logo as moving.
            updateLogoLayout();

            // Alpha is 1 at the horizontal centre and 0 at the screen edges.
            double halfWidth = screenWidth / 2;
            // halfWidth is the integer half of the screen width. With 1080 px, x 270 gives (540 -
            // 270) / 540 = 0.5, and x 0 or 1080 gives 0.
            float alpha = (float) ((halfWidth - Math.abs(logoParams.x - halfWidth)) / halfWidth);
            if (callback == null) {
                onLogoDragged(logoView, animating, false, alpha);
            } else {
                callback.onLogoDragged(logoView, animating, false, alpha);
            }
        } else {
            animating = false;
            if (callback == null) {
                onLogoDragged(logoView, false, true, 0);
            } else {
                callback.onLogoDragged(logoView, false, true, 0);
            }
        }
    }

    /**
     * Treats the bubble as over the delete target when its padded x is within snapThreshold of the
     * screen centre and its padded y is within snapThreshold of the target's row. With screenWidth
     * 1080, screenshotPaddingX 54 and gaps of 12 and 6, x + 72 must lie within 174 of 540, so x
     * from 294 to 642 qualifies. On entry the bubble snaps to a fixed spot, shrinks to zero scale,
     * shows the screenshot marker and vibrates once; each miss restores the scale and hides the
     * marker.
     */
    private void updateScreenshotDeleteHover() {
        if (Math.abs(screenshotParams.x
                + screenshotPaddingX + gapLarge + gapSmall
                - screenWidth / 2) <= snapThreshold
                && Math.abs(screenshotParams.y - screenshotPaddingY
                - (screenHeight / 2 + deleteZoneOffset)
                - deleteAreaPadding) <= snapThreshold) {
            screenshotParams.x = screenWidth / 2 - deleteAreaPadding + gapLarge + gapSmall;
            screenshotParams.y = screenHeight / 2 + deleteZoneOffset + logoHalfWidth + sideOffsetY + gapLarge + gapSmall;
            if (!isInDeleteArea) {
                View deleteLogo = ((FrameLayout) deleteAreaView).findViewById(R.id.screenshot_in_delete);
                deleteLogo.setVisibility(View.VISIBLE);
                screenshotView.setScaleX(0.0f);
                screenshotView.setScaleY(0.0f);
                try {
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                isInDeleteArea = true;
            }
        } else {
            screenshotView.setScaleX(1.0f);
            screenshotView.setScaleY(1.0f);
            View deleteLogo = ((FrameLayout) deleteAreaView).findViewById(R.id.screenshot_in_delete);
            deleteLogo.setVisibility(View.GONE);
            isInDeleteArea = false;
        }
    }

    /**
     * With auto-hide on, the logo cannot be marked for deletion and the app's mic flag is cleared.
     * Otherwise this uses the same box as the screenshot test, applied to logoParams. Entering
     * sets the mic flag, which initViews checks before attaching the logo, and leaving clears it.
     */
    private void updateLogoDeleteHover() {
        if (autoHideEnabled) {
            isInDeleteArea = false;
            ScreenRecorderApp.getInstance().setMicEnabled(false);
            return;
        }
        if (Math.abs(logoParams.x
                + screenshotPaddingX + gapLarge + gapSmall
                - screenWidth / 2) <= snapThreshold
                && Math.abs(logoParams.y - screenshotPaddingY
                - (screenHeight / 2 + deleteZoneOffset)
                - deleteAreaPadding) <= snapThreshold) {
            // On entry the logo is pinned to a fixed spot over the target and the panel params
            // follow it; the vibration and the marker run only on the first update inside.
            logoParams.x = screenWidth / 2 - deleteAreaPadding - gapLarge - gapSmall;
            logoParams.y = screenHeight / 2 + deleteZoneOffset + logoHalfWidth + sideOffsetY - gapSmall;
            edgeParams.y = computeSideY();
            topBottomParams.x = computeSideX();
            if (!isInDeleteArea) {
                View deleteLogo = ((FrameLayout) deleteAreaView).findViewById(R.id.logo_in_delete);
                deleteLogo.setVisibility(View.VISIBLE);
                logoView.setScaleX(0.0f);
                logoView.setScaleY(0.0f);
                try {
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                isInDeleteArea = true;
                ScreenRecorderApp.getInstance().setMicEnabled(true);
            }
        } else {
            logoView.setScaleX(1.0f);
            logoView.setScaleY(1.0f);
            View deleteLogo = ((FrameLayout) deleteAreaView).findViewById(R.id.logo_in_delete);
            deleteLogo.setVisibility(View.GONE);
            isInDeleteArea = false;
            ScreenRecorderApp.getInstance().setMicEnabled(false);
        }
    }

    /**
     * reverse is true for the screenshot bubble and lets the target appear even with auto-hide on.
     * It returns while a slide is running so that slide is not restarted. A hidden, detached
     * target is attached at the bottom and slid up, and a target already shown is held at
     * deleteY_Top with no animation.
     */
    private void showDeleteArea(boolean reverse) {
        if (autoHideEnabled && !reverse) {
            return;
        }
        if (slideInAnimator != null && slideInAnimator.isRunning()) {
            return;
        }

        if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
            return;
        }

        deleteParams.x = screenWidth / 2 - logoWidth / 2 - logoEdgeInset;
        deleteParams.y = deleteY;
        if (deleteAnimState == deleteAnimState_Hidden && !deleteViewAdded) {
            try {
                windowManager.addView(deleteAreaView, deleteParams);
                deleteViewAdded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (deleteAnimState == deleteAnimState_Shown) {
            deleteParams.y = deleteY_Top();
            deleteY = deleteY_Top();
            if (deleteViewAdded) {
                windowManager.updateViewLayout(deleteAreaView, deleteParams);
            }
            return;
        }

        // Slides from the bottom row to deleteY_Top in 300 ms and writes deleteY on every frame,
        // so a slide out can start from wherever this one stops. End and cancel both mark the
        // target as shown.
        slideInAnimator = ValueAnimator.ofInt(deleteY_Bottom(), deleteY_Top());
        slideInAnimator.setDuration(300);
        slideInAnimator.setInterpolator(new LinearInterpolator());
        slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                deleteAnimState = 2;
                deleteY = (int) animator.getAnimatedValue();
                deleteParams.y = deleteY;
                if (deleteViewAdded) {
                    try {
                        windowManager.updateViewLayout(deleteAreaView, deleteParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        slideInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                deleteAnimState = 2;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                deleteAnimState = deleteAnimState_Shown;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                deleteAnimState = deleteAnimState_Shown;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        if (!slideInAnimator.isRunning()) {
            slideInAnimator.start();
        }
    }

    /**
     * Both bubbles call this on release; shouldRemoveDelayed is true for the screenshot. If the
     * delete target is not attached, for example because the finger never passed the drag
     * threshold, only the state is reset. Otherwise a running slide in is cancelled, and the
     * release either deletes the bubble or slides the target back down and detaches it.
     */
    private void onLogoDropped(boolean shouldRemoveDelayed) {
        if (!deleteViewAdded) {
            deleteAnimState = deleteAnimState_Hidden;
            return;
        }

        if (slideInAnimator != null && slideInAnimator.isRunning()) {
            slideInAnimator.cancel();
        }
        if (isInDeleteArea) {
            if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
                slideOutAnimator.cancel();
            }

            if (shouldRemoveDelayed) {
                // The flag is written before hideScreenshot because hideScreenshot copies it into
                // setRewardedEnabled. apply updates the in-memory value at once, so the copy reads
                // false.
                PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenScreenShotView", false).apply();
                hideScreenshot();

                ScreenRecorderApp.getInstance().setRewardedEnabled(false);
                EventBus.getDefault().post(new CheckEvent(false));

                try {
                    View deleteLogo = ((FrameLayout) deleteAreaView).findViewById(R.id.screenshot_in_delete);
                    deleteLogo.setVisibility(View.INVISIBLE);
                    if (deleteViewAdded) {
                        windowManager.removeViewImmediate(deleteAreaView);
                        deleteViewAdded = false;
                        deleteAnimState = deleteAnimState_Hidden;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Dropping the logo on the target removes every view through dismiss; the mic flag
                // is set before dismiss runs.
                Analytics.trackEvent("FloatingWindowView", "DragCloseFloatingView");
                View deleteLogo = ((FrameLayout) deleteAreaView).findViewById(R.id.logo_in_delete);
                deleteLogo.setVisibility(View.INVISIBLE);
                ScreenRecorderApp.getInstance().setMicEnabled(true);
                dismiss();
            }

        } else {
            if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
                return;
            }
            // Starts from the current deleteY, so a target stopped halfway up slides down from
            // there; end and cancel both detach the view.
            slideOutAnimator = ValueAnimator.ofInt(deleteY, deleteY_Bottom());
            slideOutAnimator.setDuration(300);
            slideOutAnimator.setInterpolator(new LinearInterpolator());
            slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    deleteAnimState = 3;
                    deleteY = (int) animator.getAnimatedValue();
                    deleteParams.y = deleteY;
                    if (deleteViewAdded) {
                        try {
                            windowManager.updateViewLayout(deleteAreaView, deleteParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            slideOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    deleteAnimState = 3;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    deleteAnimState = deleteAnimState_Hidden;
                    try {
                        windowManager.removeViewImmediate(deleteAreaView);
                        deleteViewAdded = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    deleteAnimState = deleteAnimState_Hidden;
                    try {
                        windowManager.removeViewImmediate(deleteAreaView);
                        deleteViewAdded = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            if (!slideOutAnimator.isRunning()) {
                slideOutAnimator.start();
            }
        }

    }

    /**
     * Keeps y between screenshotMinY and screenHeight and x at most screenWidth, pushes the
     * layout, and then restarts the four-second hide countdown. It runs at the end or cancel of
     * each screenshot snap.
     */
    private void clampScreenshotPosition() {
        if (screenshotParams.y < screenshotMinY) {
            screenshotParams.y = screenshotMinY;
        } else if (screenshotParams.y > screenHeight) {
            screenshotParams.y = screenHeight;
        }
        if (Math.abs(screenshotParams.x) < 0) {
            screenshotParams.x = 0;
        } else if (Math.abs(screenshotParams.x) > screenWidth) {
            screenshotParams.x = screenWidth;
        }
        updateScreenshotLayout();
        screenshotTimer.start();
    }

    /**
     * Picks the edge: top when y is no larger than the smaller horizontal gap, bottom when the gap
     * below is smaller than that, otherwise left or right by where the finger was released. With
     * screenWidth 1080 and a 120 px bubble at x 400, y 100, the horizontal gaps are 400 and 560,
     * so 100 <= 400 selects top. The snap then runs for one second and posts one step per update.
     */
    private void startScreenshotSnap(boolean force) {
        if (screenshotParams.y <= Math.min(screenshotParams.x,
                screenWidth - screenshotParams.x - screenshotView.getWidth())) {
            screenshotDockSide = DRAG_SIDE_TOP;
        } else if (screenHeight - screenshotParams.y - screenshotView.getHeight() < Math.min(screenshotParams.x,
                screenWidth - screenshotParams.x - screenshotView.getWidth())) {
            screenshotDockSide = DRAG_SIDE_BOTTOM;
        } else if (touchRawX < screenWidth / 2) {
            screenshotDockSide = DRAG_SIDE_LEFT;
        } else {
            screenshotDockSide = DRAG_SIDE_RIGHT;
        }
        screenshotSnapAnimator = ValueAnimator.ofInt(64);
        screenshotSnapAnimator.setInterpolator(interpolator);
        screenshotSnapAnimator.setDuration(1000);
        screenshotSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                screenshotSnapStep = (int) animation.getAnimatedValue();
                mainHandler.post(screenshotSnapRunnable);
            }
        });
        screenshotSnapAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clampScreenshotPosition();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                clampScreenshotPosition();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (!screenshotSnapAnimator.isRunning()) {
            screenshotSnapAnimator.start();
        }

        // A release within a fifth of the bubble's size on both axes, or a forced call, stops the
        // hide countdown here.
        if (force
                || !(Math.abs(touchRawX - downRawX) > screenshotView.getWidth() / 5)
                && !(Math.abs(touchRawY - downRawY) > screenshotView.getHeight() / 5)
                ) {
            cancelScreenshotTimer();
        }
    }

    /**
     * Checks for null because the timer exists only after the first showScreenshot.
     */
    public void cancelScreenshotTimer() {
        if (screenshotTimer != null) {
            screenshotTimer.cancel();
        }
    }

    /**
     * Final settle after a logo snap. It pins y between logoMinY and screenHeight and x at most
     * screenWidth, with the panel params following, then realigns the panel for the current edge.
     * animating is cleared after updateLogoLayout, which sets it, so the hook and the timers see
     * the logo as still; the hide countdown then restarts.
     */
    private void clampLogoPosition() {
        if (Math.abs(logoParams.x) < 0) {
            logoParams.x = 0;
            edgeParams.x = 0;
            topBottomParams.x = 0;
        } else if (Math.abs(logoParams.x) > screenWidth) {
            logoParams.x = screenWidth;
            edgeParams.x = screenWidth;
            topBottomParams.x = screenWidth;
        }
        if (Math.abs(logoParams.y) <= logoMinY) {
            logoParams.y = logoMinY;
            edgeParams.y = logoMinY;
            topBottomParams.y = logoMinY;
        } else if (Math.abs(logoParams.y) > screenHeight) {
            logoParams.y = screenHeight;
            edgeParams.y = screenHeight;
            topBottomParams.y = screenHeight;
        }
        if (dockSide == DRAG_SIDE_LEFT || dockSide == DRAG_SIDE_RIGHT) {
            edgeParams.y = computeSideY();
        } else {
            topBottomParams.x = computeSideX();
        }
        updateLogoLayout();
        animating = false;
        if (callback == null) {
            onLogoDragged(logoView, false, true, 0);
        } else {
            callback.onLogoDragged(logoView, false, true, 0);
        }
        restartHideTimer(true);
    }

    /**
     * Uses the same edge choice as startScreenshotSnap, except that the top test is strict. With
     * screenWidth 1080, screenHeight 1920 and a 174 px logo at x 900, y 1000, the horizontal gaps
     * are 900 and 6, so neither top nor bottom is nearer, and a release at raw x 950 picks right.
     * The panel params are realigned before the animation starts and again after the tip check.
     */
    public void startLogoSnap(boolean force) {
        if (logoParams.y < Math.min(logoParams.x,
                screenWidth - logoParams.x - logoView.getWidth())) {
            dockSide = DRAG_SIDE_TOP;
        } else if (screenHeight - logoParams.y - logoView.getHeight() < Math.min(logoParams.x,
                screenWidth - logoParams.x - logoView.getWidth())) {
            dockSide = DRAG_SIDE_BOTTOM;
        } else if (touchRawX < screenWidth / 2) {
            dockSide = DRAG_SIDE_LEFT;
        } else {
            dockSide = DRAG_SIDE_RIGHT;
        }
        edgeParams.x = (int) (touchRawX - touchOffsetX);
        edgeParams.y = computeSideY();
        topBottomParams.x = computeSideX();
        topBottomParams.y = logoParams.y;

        logoSnapAnimator = ValueAnimator.ofInt(64);
        logoSnapAnimator.setInterpolator(interpolator);
        logoSnapAnimator.setDuration(1000);
        logoSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                logoSnapStep = (int) animation.getAnimatedValue();
                mainHandler.post(logoSnapRunnable);
            }
        });
        logoSnapAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clampLogoPosition();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                clampLogoPosition();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (!logoSnapAnimator.isRunning()) {
            logoSnapAnimator.start();
        }

        // A tap (or a forced snap) toggles the docked tip; a real drag does not.
        if (!force
                && (Math.abs(touchRawX - downRawX) > logoView.getWidth() / 5
                || Math.abs(touchRawY - downRawY) > logoView.getHeight() / 5)
                ) {
            animating = false;
        } else {
            showDockedTip();
        }
        if (dockSide == DRAG_SIDE_LEFT || dockSide == DRAG_SIDE_RIGHT) {
            edgeParams.y = computeSideY();
        } else if (dockSide == DRAG_SIDE_TOP || dockSide == DRAG_SIDE_BOTTOM) {
            topBottomParams.x = computeSideX();
        }
    }

    /**
     * Runs one screenshot snap step on the main looper.
     */
    private Runnable screenshotSnapRunnable = new Runnable() {
        @Override
        public void run() {
            stepScreenshotSnap();
        }
    };

    /**
     * Marks the logo as moving before each step, so the hide and idle timers skip their hooks
     * until clampLogoPosition clears the flag.
     */
    private Runnable logoSnapRunnable = new Runnable() {
        @Override
        public void run() {
            animating = true;
            stepLogoSnap();
        }
    };

    /**
     * Once the bubble touches any bound, it is clamped and the animator is cancelled, and the
     * cancel listener then runs clampScreenshotPosition. A bubble already docked left at x 0 takes
     * this branch on the first update and does not move. Otherwise it moves toward its edge by the
     * current step, which grows toward 64, so the move speeds up.
     */
    private void stepScreenshotSnap() {
        if (screenshotParams.x <= 0
                || screenshotParams.x >= screenWidth
                || screenshotParams.y <= screenshotMinY
                || screenshotParams.y >= screenHeight
                ) {
            if (Math.abs(screenshotParams.x) < 0) {
                screenshotParams.x = 0;
            } else if (Math.abs(screenshotParams.x) > screenWidth) {
                screenshotParams.x = screenWidth;
            }
            if (screenshotParams.y < screenshotMinY) {
                screenshotParams.y = screenshotMinY;
            } else if (screenshotParams.y > screenHeight) {
                screenshotParams.y = screenHeight;
            }
            if (screenshotSnapAnimator.isRunning()) {
                screenshotSnapAnimator.cancel();
            }
            updateScreenshotLayout();
            return;
        }

        if (screenshotDockSide == DRAG_SIDE_TOP) {
            screenshotParams.y -= screenshotSnapStep;
        } else if (screenshotDockSide == DRAG_SIDE_BOTTOM) {
            screenshotParams.y += screenshotSnapStep;
        } else if (screenshotDockSide == DRAG_SIDE_LEFT) {
            screenshotParams.x -= screenshotSnapStep;
        } else {
            screenshotParams.x += screenshotSnapStep;
        }
        updateScreenshotLayout();
    }

    /**
     * Steps the same way as stepScreenshotSnap, moving edgeParams or topBottomParams together with
     * the logo. A move toward the top is floored at logoMinY so it cannot pass the top bound. The
     * callback receives the computed alpha, while the subclass hook receives 0.
     */
    private void stepLogoSnap() {
        if (logoParams.x <= 0
                || logoParams.x >= screenWidth
                || logoParams.y <= logoMinY
                || logoParams.y >= screenHeight
                ) {
            if (Math.abs(logoParams.x) < 0) {
                logoParams.x = 0;
                edgeParams.x = 0;
                topBottomParams.x = 0;
            } else if (Math.abs(logoParams.x) > screenWidth) {
                logoParams.x = screenWidth;
                edgeParams.x = screenWidth;
                topBottomParams.x = screenWidth;
            }
            if (Math.abs(logoParams.y) < logoMinY) {
                logoParams.y = logoMinY;
                edgeParams.y = logoMinY;
                topBottomParams.y = logoMinY;
            }
            else if (Math.abs(logoParams.y) > screenHeight) {
                logoParams.y = screenHeight;
                edgeParams.y = screenHeight;
                topBottomParams.y = screenHeight;
            }
            if (logoSnapAnimator.isRunning()) {
                // Cancelling runs clampLogoPosition through the animator's cancel listener.
                logoSnapAnimator.cancel();
            }
            updateLogoLayout();
            animating = false;
            return;
        }

        if (dockSide == DRAG_SIDE_TOP) {
            logoParams.y = Math.max(logoMinY, logoParams.y - logoSnapStep);
            topBottomParams.y = Math.max(logoMinY, topBottomParams.y - logoSnapStep);
        } else if (dockSide == DRAG_SIDE_BOTTOM) {
            logoParams.y += logoSnapStep;
            topBottomParams.y += logoSnapStep;
        } else if (dockSide == DRAG_SIDE_LEFT) {
            logoParams.x -= logoSnapStep;
            edgeParams.x -= logoSnapStep;
        } else {
            logoParams.x += logoSnapStep;
            edgeParams.x += logoSnapStep;
        }
        updateLogoLayout();
        double halfWidth = screenWidth / 2;
        double alpha = (halfWidth - Math.abs(logoParams.x - halfWidth)) / halfWidth;
        if (callback == null) {
            onLogoDragged(logoView, false, true, 0);
        } else {
            callback.onLogoDragged(logoView, animating, true, (float) alpha);
        }
    }

    public boolean isLogoShown() {
        return logoShown;
    }

    public boolean isScreenshotShown() {
        return screenshotShown;
    }

    /**
     * Sets flagFromAction so a later dismiss runs, then adds the logo, or updates it if it is
     * attached, and restarts the hide countdown. If the manager, params or view is null, the
     * window is left untouched but the timer still restarts.
     */
    public void showLogo() {
        try {
            FloatingService.flagFromAction = true;
            if (windowManager != null && logoParams != null && logoView != null) {
                if (logoViewAdded) {
                    windowManager.updateViewLayout(logoView, logoParams);
                } else {
                    windowManager.addView(logoView, logoParams);
                    logoViewAdded = true;
                }
                logoShown = true;
            }
            restartHideTimer(true);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    /**
     * Always inflates a new view. If the old one is still attached (screenshotViewAdded), it is
     * removed first so the new view is added.
     */
    public void showScreenshot() {
        if (screenshotViewAdded && screenshotView != null) {
            try {
                windowManager.removeViewImmediate(screenshotView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenshotViewAdded = false;
        }
        screenshotView = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (callback == null) {
            screenshotView = createScreenshotView(inflater, screenshotTouchListener);
        } else {
            screenshotView = callback.createScreenshotView(inflater, screenshotTouchListener);
        }
        // Restores the saved edge and position for the new view.
        initScreenshotParams();
        try {
            if (!screenshotViewAdded) {
                windowManager.addView(screenshotView, screenshotParams);
                screenshotViewAdded = true;
            } else {
                windowManager.updateViewLayout(screenshotView, screenshotParams);
            }
            screenshotShown = true;
            // Records that the bubble is open; hideScreenshot copies this flag into
            // setRewardedEnabled.
            PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("OpenScreenShotView", true).apply();
            // Created on the first show and reused afterwards; start begins a full four-second
            // countdown.
            if (screenshotTimer == null) {
                createScreenshotTimer();
            }
            screenshotTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the saved open flag into setRewardedEnabled, then saves the edge and position so the
     * next showScreenshot restores them. It then detaches the bubble and stops its countdown;
     * screenshotShown is cleared only when the view was attached.
     */
    public void hideScreenshot() {
        ScreenRecorderApp.getInstance().setRewardedEnabled(PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getBoolean("OpenScreenShotView", false));

        putScreenshotPref("hintLocationForScreenShot", screenshotDockSide);
        putScreenshotPref("locationYForScreenShot", screenshotParams.y);
        putScreenshotPref("locationXForScreenShot", screenshotParams.x);
        try {
            if (screenshotViewAdded) {
                windowManager.removeViewImmediate(screenshotView);
                screenshotViewAdded = false;
                screenshotShown = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screenshotView != null) {
            screenshotView.clearAnimation();
        }
        if (screenshotTimer != null) {
            screenshotTimer.cancel();
        }
    }

    /**
     * Y of the left/right side view, centred on the logo and shifted by sideOffsetY.
     *
     * @return y
     */
    private int computeSideY() {
        // With logo y 960, sideViewSize 570 and sideOffsetY 72 this gives 960 - 285 + 72 = 747.
        return logoParams.y - sideViewSize / 2 + sideOffsetY;
    }

    /**
     * X of the top/bottom side view, centred on the logo and shifted by the side offset and gap.
     *
     * @return x
     */
    private int computeSideX() {
        // With logo x 500, sideViewSize 570, sideOffsetXBase 84 and gapLarge 12 this gives 500 -
        // 285 + 84 - 12 = 287.
        return logoParams.x - sideViewSize / 2 + sideOffsetXBase - gapLarge;
    }

    /**
     * Toggles the tip mask and the side panel for dockSide. If a drag left the panel hidden, it
     * first detaches that panel and resets the logo, which clears isTipShown so the show path
     * below runs again. While the logo is moving it stops there. Otherwise it shows the tip and
     * panel when they are not shown, or resets the logo and removes them 100 ms later when they
     * are.
     */
    public void showDockedTip() {
        // Keep the logo far enough from the edges for the docked view to fit.
        if (autoHideEnabled) {
            if (dockSide == DRAG_SIDE_LEFT || dockSide == DRAG_SIDE_RIGHT) {
                // With sideViewSize 570 the logo y stays between 285 and screenHeight - 285 - 72,
                // which is 1563 on a 1920 px screen.
                if (logoParams.y < sideViewSize / 2) {
                    logoParams.y = sideViewSize / 2;
                }
                if (logoParams.y > screenHeight - sideViewSize / 2 - sideOffsetY) {
                    logoParams.y = screenHeight - sideViewSize / 2 - sideOffsetY;
                }
                edgeParams.height = sideViewSize;
            } else {
                // On the top and bottom edges, x stays between 285 - 72 = 213 and screenWidth -
                // 285 - 84.
                if (logoParams.x < sideViewSize / 2 - sideOffsetY) {
                    logoParams.x = sideViewSize / 2 - sideOffsetY;
                }
                if (logoParams.x > screenWidth - sideViewSize / 2 - sideOffsetXBase) {
                    logoParams.x = screenWidth - sideViewSize / 2 - sideOffsetXBase;
                }
                topBottomParams.width = sideViewSize;
            }
        } else {
            if (dockSide == DRAG_SIDE_LEFT || dockSide == DRAG_SIDE_RIGHT) {
                if (logoParams.y < sideViewSize / 2) {
                    logoParams.y = sideViewSize / 2;
                }
                if (logoParams.y > screenHeight - sideViewSize / 2 - sideOffsetY) {
                    logoParams.y = screenHeight - sideViewSize / 2 - sideOffsetY;
                }
                edgeParams.height = sideViewSize;
            } else {
                if (logoParams.x < sideViewSize / 2 - sideOffsetY) {
                    logoParams.x = sideViewSize / 2 - sideOffsetY;
                }
                if (logoParams.x > screenWidth - sideViewSize / 2 - sideOffsetXBase) {
                    logoParams.x = screenWidth - sideViewSize / 2 - sideOffsetXBase;
                }
                topBottomParams.width = sideViewSize;
            }
        }

        // Visibility is restored before the views are detached, so they are visible when the show
        // branch below adds them back.
        if (isHidden) {
            try {
                updateTipVisibility(true, false);
                if (dockSide == DRAG_SIDE_TOP) {
                    topView.setVisibility(View.VISIBLE);
                } else if (dockSide == DRAG_SIDE_BOTTOM) {
                    bottomView.setVisibility(View.VISIBLE);
                } else if (dockSide == DRAG_SIDE_LEFT) {
                    leftView.setVisibility(View.VISIBLE);
                } else {
                    rightView.setVisibility(View.VISIBLE);
                }
                if (tipViewAdded) {
                    windowManager.removeViewImmediate(tipView);
                    tipViewAdded = false;
                }
                if (topViewAdded && dockSide == DRAG_SIDE_TOP) {
                    windowManager.removeViewImmediate(topView);
                    topViewAdded = false;
                }
                if (bottomViewAdded && dockSide == DRAG_SIDE_BOTTOM) {
                    windowManager.removeViewImmediate(bottomView);
                    bottomViewAdded = false;
                }
                if (leftViewAdded && dockSide == DRAG_SIDE_LEFT) {
                    windowManager.removeViewImmediate(leftView);
                    leftViewAdded = false;
                }
                if (rightViewAdded && dockSide == DRAG_SIDE_RIGHT) {
                    windowManager.removeViewImmediate(rightView);
                    rightViewAdded = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (callback == null) {
                onLogoReset(logoView);
                onLogoShown(logoView);
            } else {
                callback.onLogoShown(logoView);
                callback.onLogoReset(logoView);
            }
            edgeParams.y = computeSideY();
            topBottomParams.x = computeSideX();
            isTipShown = false;
            restartHideTimer(true);
            isHidden = false;
        }

        // A moving logo leaves the tip state unchanged.
        if (animating) {
            return;
        }
        if (!isTipShown) {
            try {
                // The mask is attached with maskParams, covering the screen, before the panel, so
                // the panel is added after it.
                updateTipVisibility(true, false);
                if (!tipViewAdded) {
                    windowManager.addView(tipView, maskParams);
                    tipViewAdded = true;
                } else {
                    windowManager.updateViewLayout(tipView, maskParams);
                }

                // With a navigation bar, move the docked view back when it reaches the bound.
                if (dockSide == DRAG_SIDE_LEFT || dockSide == DRAG_SIDE_RIGHT) {
                    edgeParams.y = computeSideY();
                    edgeParams.y = edgeParams.y - dockOffsetY;
                    boolean hasNavigationBar = DisplayUtils.hasNavigationBar(context);
                    Point screenSize = DisplayUtils.getScreenSize(context);
                    // For example, a 1920 by 1080 landscape screen with a navigation bar and the
                    // panel at x 1915, past 1910, moves the panel to the logo x minus 324 px at
                    // density 3.
                    if (hasNavigationBar && edgeParams.x > screenSize.x - 10 && screenSize.x > screenSize.y) {
                        edgeParams.x = logoParams.x - sideOffsetX;
                    }
                } else {
                    topBottomParams.x = computeSideX();
                    boolean hasNavigationBar = DisplayUtils.hasNavigationBar(context);
                    Point screenSize = DisplayUtils.getScreenSize(context);
                    // The portrait case: a bottom panel within 10 px of the screen height is
                    // lifted to the logo y minus topOffsetY, which is 366 px at density 3.
                    if (hasNavigationBar && topBottomParams.y > screenSize.y - 10 && screenSize.x < screenSize.y) {
                        topBottomParams.y = logoParams.y - topOffsetY;
                    }
                }

                if (dockSide == DRAG_SIDE_TOP) {
                    topView.setVisibility(View.VISIBLE);
                    if (!topViewAdded) {
                        windowManager.addView(topView, topBottomParams);
                        topViewAdded = true;
                    } else {
                        windowManager.updateViewLayout(topView, topBottomParams);
                    }
                    if (callback == null) {
                        onTopSideShown(topView);
                    } else {
                        callback.onTopSideShown(topView);
                    }
                } else if (dockSide == DRAG_SIDE_BOTTOM) {
                    bottomView.setVisibility(View.VISIBLE);
                    if (!bottomViewAdded) {
                        windowManager.addView(bottomView, topBottomParams);
                        bottomViewAdded = true;
                    } else {
                        windowManager.updateViewLayout(bottomView, topBottomParams);
                    }
                    if (callback == null) {
                        onBottomSideShown(bottomView);
                    } else {
                        callback.onBottomSideShown(bottomView);
                    }
                } else if (dockSide == DRAG_SIDE_RIGHT) {
                    rightView.setVisibility(View.VISIBLE);
                    if (!rightViewAdded) {
                        windowManager.addView(rightView, edgeParams);
                        rightViewAdded = true;
                    } else {
                        windowManager.updateViewLayout(rightView, edgeParams);
                    }
                    if (callback == null) {
                        onRightSideShown(rightView);
                    } else {
                        callback.onRightSideShown(rightView);
                    }
                } else  {
                    leftView.setVisibility(View.VISIBLE);
                    if (!leftViewAdded) {
                        windowManager.addView(leftView, edgeParams);
                        leftViewAdded = true;
                    } else {
                        windowManager.updateViewLayout(leftView, edgeParams);
                    }
                    if (callback == null) {
                        onLeftSideShown(leftView);
                    } else {
                        callback.onLeftSideShown(leftView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tip is marked shown even if attaching failed, and the hide countdown restarts
            // with the idle timer reset.
            isTipShown = true;
            restartHideTimer(true);
        } else {
            // Hide all dock views and re-attach the logo.
            if (callback == null) {
                onLogoReset(logoView);
                onLogoShown(logoView);
            } else {
                callback.onLogoShown(logoView);
                callback.onLogoReset(logoView);
            }
            // The removal runs 100 ms later on the tip view's handler. Until then isTipShown stays
            // true, so another call in that time takes this branch again. The removal is skipped
            // while isSuspended is set.
            tipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isSuspended) {
                            return;
                        }
                        updateTipVisibility(false, false);
                        if (tipViewAdded) {
                            windowManager.removeViewImmediate(tipView);
                            tipViewAdded = false;
                        }
                        if (leftViewAdded && dockSide == DRAG_SIDE_LEFT) {
                            windowManager.removeViewImmediate(leftView);
                            leftViewAdded = false;
                        }
                        if (rightViewAdded && dockSide == DRAG_SIDE_RIGHT) {
                            windowManager.removeViewImmediate(rightView);
                            rightViewAdded = false;
                        }
                        if (topViewAdded && dockSide == DRAG_SIDE_TOP) {
                            windowManager.removeViewImmediate(topView);
                            topViewAdded = false;
                        }
                        if (bottomViewAdded && dockSide == DRAG_SIDE_BOTTOM) {
                            windowManager.removeViewImmediate(bottomView);
                            bottomViewAdded = false;
                        }

                        if (!logoViewAdded) {
                            windowManager.addView(logoView, logoParams);
                            logoShown = true;
                            logoViewAdded = true;
                            FloatingService.flagFromAction = true;
                        } else {
                            windowManager.updateViewLayout(logoView, logoParams);
                        }
                        // The dock offset subtracted while the tip was shown is added back to the
                        // logo and the side panel.
                        logoParams.y = logoParams.y + dockOffsetY;
                        if (dockSide == DRAG_SIDE_LEFT || dockSide == DRAG_SIDE_RIGHT) {
                            edgeParams.y = computeSideY();
                            edgeParams.y = edgeParams.y + dockOffsetY;
                        } else {
                            topBottomParams.x = computeSideX();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isTipShown = false;
                    // false keeps any running idle countdown.
                    restartHideTimer(false);
                }
            }, 100);
        }

    }

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * Acts only during a drag with the tip shown. It hides the tip and the current panel without
     * detaching them and sets isHidden, which showDockedTip later uses to detach them.
     */
    private void hideDockedView() {
        if (isTipShown && isDragging) {
            updateTipVisibility(false, false);
            if (dockSide == DRAG_SIDE_TOP) {
                topView.setVisibility(View.GONE);
            } else if (dockSide == DRAG_SIDE_BOTTOM) {
                bottomView.setVisibility(View.GONE);
            } else if (dockSide == DRAG_SIDE_LEFT) {
                leftView.setVisibility(View.GONE);
            } else {
                rightView.setVisibility(View.GONE);
            }
            isHidden = true;
        }
    }

    /**
     * If the bubble's top half would reach above y 0, it is pinned to screenshotMinY; with a 120
     * px bubble at y 50, 50 - 60 = -10, so y becomes 30. The window update is skipped while the
     * view is detached.
     */
    private void updateScreenshotLayout() {
        try {
            if (screenshotParams.y - screenshotView.getHeight() / 2 <= 0) {
                screenshotParams.y = screenshotMinY;
            }

            if (screenshotViewAdded) {
                windowManager.updateViewLayout(screenshotView, screenshotParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets animating before hiding the panel and pushing the layout, so a caller that wants the
     * logo to count as still, such as clampLogoPosition, must clear it afterwards. The panel
     * params are derived again from the new logo position on each call.
     */
    private void updateLogoLayout() {
        animating = true;
        hideDockedView();
        try {
            if (logoParams.y - logoView.getHeight() / 2 <= 0) {
                logoParams.y = logoMinY;
                animating = true;
            }
            if (logoViewAdded) {
                windowManager.updateViewLayout(logoView, logoParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        edgeParams.y = computeSideY();
        topBottomParams.x = computeSideX();
    }

    /**
     * flagFromAction gates the work: in this class initViews, showLogo and the delayed tip removal
     * set it true, and it is cleared here, while logoShown is cleared even when the method returns
     * early. The method saves the edge and position, stops the hide and idle countdowns and both
     * delete slides, and detaches the delete target, tip and logo. It detaches the panels if the
     * tip was shown, then runs the dismissed hook.
     */
    public void dismiss() {
        logoShown = false;
        if (!FloatingService.flagFromAction) {
            return;
        }
        FloatingService.flagFromAction = false;
        putLogoPref("hintLocation", dockSide);
        putLogoPref("locationX", logoParams.x);
        putLogoPref("locationY", logoParams.y + dockOffsetY);
        logoView.clearAnimation();
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        cancelIdleTimer();

        // Cancelling a running slide out runs its cancel listener, which detaches the delete
        // target and clears deleteViewAdded, so the check below then skips it.
        if (slideInAnimator != null && slideInAnimator.isRunning()) {
            slideInAnimator.cancel();
        }
        if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
            slideOutAnimator.cancel();
        }
        try {
            if (deleteViewAdded) {
                windowManager.removeViewImmediate(deleteAreaView);
                deleteViewAdded = false;
                deleteAnimState = deleteAnimState_Hidden;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (tipViewAdded) {
                windowManager.removeViewImmediate(tipView);
                tipViewAdded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (logoViewAdded) {
                windowManager.removeViewImmediate(logoView);
                logoViewAdded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isTipShown) {
            try {
                if (leftViewAdded) {
                    windowManager.removeViewImmediate(leftView);
                    leftViewAdded = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (rightViewAdded) {
                    windowManager.removeViewImmediate(rightView);
                    rightViewAdded = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (topViewAdded) {
                    windowManager.removeViewImmediate(topView);
                    topViewAdded = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (bottomViewAdded) {
                    windowManager.removeViewImmediate(bottomView);
                    bottomViewAdded = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dockSide == DRAG_SIDE_TOP) {
                topViewAdded = false;
            } else if (dockSide == DRAG_SIDE_BOTTOM) {
                bottomViewAdded = false;
            } else if (dockSide == DRAG_SIDE_LEFT) {
                leftViewAdded = false;
            } else {
                rightViewAdded = false;
            }
        }
        isTipShown = false;
        animating = false;
        if (callback == null) {
            onDismissed();
        } else {
            callback.onDismissed();
        }
    }

    /**
     * Subclass hooks, called only where callback is null; each one receives the view it concerns.
     */
    protected abstract void onDismissed();

    protected abstract void onLogoShown(View v);

    protected abstract void onLogoReset(View v);

    protected abstract void onTopSideShown(View v);

    protected abstract void onBottomSideShown(View v);

    protected abstract void onRightSideShown(View v);

    protected abstract void onLeftSideShown(View v);

    /**
     * View factories called from initViews when no callback is set. The screenshot factory is
     * called again on each showScreenshot, and the logo factory must not return null.
     */
    protected abstract View createScreenshotView(LayoutInflater inflater, View.OnTouchListener screenshotTouchListener);

    protected abstract View createDeleteView(LayoutInflater inflater);

    protected abstract View createTipView(LayoutInflater inflater);

    protected abstract View createRightView(LayoutInflater inflater, View.OnTouchListener logoTouchListener);

    protected abstract View createLeftView(LayoutInflater inflater, View.OnTouchListener logoTouchListener);

    protected abstract View createBottomView(LayoutInflater inflater, View.OnTouchListener logoTouchListener);

    protected abstract View createTopView(LayoutInflater inflater, View.OnTouchListener logoTouchListener);

    protected abstract View createLogoView(LayoutInflater inflater);

    /**
     * Receives the logo, whether it is moving, a second flag and an alpha from 0 to 1. The second
     * flag is false while the logo follows the finger past the drag threshold and true in every
     * other call.
     */
    protected abstract void onLogoDragged(View v, boolean animating, boolean shown, float alpha);

    protected abstract void onLogoPickedUp(int dockSide, View v);

    // For screenshot View.
    protected abstract void hideScreenshotRight(View v);

    protected abstract void hideScreenshotLeft(View v);

    protected abstract void hideScreenshotBottom(View v);

    protected abstract void hideScreenshotTop(View v);

    protected abstract void onScreenshotPickedUp(int dockSide, View v);

    protected abstract void showLogoLeft(View v);

    protected abstract void showLogoRight(View v);

    protected abstract void showLogoBottom(View v);

    protected abstract void showLogoTop(View v);

    protected abstract void hideLogoLeft(View v);

    protected abstract void hideLogoRight(View v);

    protected abstract void hideLogoBottom(View v);

    protected abstract void hideLogoTop(View v);


    /**
     * No-op implementation: every hook is empty, and every view factory and getTipConfig return
     * null.
     */
    public static class FloatDialogImp extends BaseFloatDialog {

        public FloatDialogImp(Context context) {
            super(context);
        }

        @Override
        protected void onDismissed() {
        }

        @Override
        protected void onLogoShown(View v) {
        }

        @Override
        protected void onLogoReset(View v) {
        }

        @Override
        protected void onTopSideShown(View v) {
        }

        @Override
        protected void onBottomSideShown(View v) {
        }

        @Override
        protected void onRightSideShown(View v) {
        }

        @Override
        protected void onLeftSideShown(View v) {
        }

        @Override
        protected void onLogoDragged(View v, boolean animatingFlag, boolean draggingFlag, float alpha) {
        }

        @Override
        protected void onLogoPickedUp(int dockSide, View logoView) {
        }

        @Override
        protected View createScreenshotView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
            return null;
        }

        @Override
        protected View createDeleteView(LayoutInflater inflater) {
            return null;
        }

        @Override
        protected View createTipView(LayoutInflater inflater) {
            return null;
        }

        @Override
        protected View createRightView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
            return null;
        }

        @Override
        protected View createLeftView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
            return null;
        }

        @Override
        protected View createBottomView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
            return null;
        }

        @Override
        protected View createTopView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
            return null;
        }

        @Override
        protected View createLogoView(LayoutInflater inflater) {
            return null;
        }

        @Override
        protected FlagSet getTipConfig() {
            return null;
        }

        @Override
        protected void hideScreenshotRight(View screenshotView) {
        }

        @Override
        protected void hideScreenshotLeft(View screenshotView) {
        }

        @Override
        protected void hideScreenshotBottom(View screenshotView) {
        }

        @Override
        protected void hideScreenshotTop(View screenshotView) {

        }

        @Override
        protected void onScreenshotPickedUp(int screenshotDockSide, View screenshotView) {
        }

        @Override
        protected void showLogoLeft(View logoView) {
        }

        @Override
        protected void showLogoRight(View logoView) {
        }

        @Override
        protected void showLogoBottom(View logoView) {
        }

        @Override
        protected void showLogoTop(View logoView) {
        }

        @Override
        protected void hideLogoLeft(View logoView) {
        }

        @Override
        protected void hideLogoRight(View logoView) {
        }

        @Override
        protected void hideLogoBottom(View logoView) {
        }

        @Override
        protected void hideLogoTop(View logoView) {
        }


    }

    /**
     * Static, so it works without an instance. It reads the app-wide floatScreenshotView file and
     * falls back to defVal on any exception.
     */
    private static int getScreenshotPref(String key, int defVal) {
        try {
            return ScreenRecorderApp.getInstance().getSharedPreferences("floatScreenshotView", Context.MODE_PRIVATE).getInt(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background;
     * failures are printed and ignored.
     */
    public static void putScreenshotPref(String key, int val) {
        try {
            SharedPreferences.Editor editor = ScreenRecorderApp.getInstance().getSharedPreferences("floatScreenshotView", Context.MODE_PRIVATE).edit();
            editor.putInt(key, val);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the floatLogo file through this dialog's own context rather than the application
     * instance, and returns defVal on any exception.
     */
    private int getLogoPref(String key, int defVal) {
        try {
            return context.getSharedPreferences("floatLogo", Context.MODE_PRIVATE).getInt(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }

    /**
     * Writes to the same floatLogo file that getLogoPref reads; dismiss stores hintLocation,
     * locationX and locationY through it.
     */
    public void putLogoPref(String key, int val) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("floatLogo", Context.MODE_PRIVATE).edit();
            editor.putInt(key, val);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *
     *    Touching-related listeners
     *
     * */

    private View.OnTouchListener logoTouchListener = new View.OnTouchListener() {
        // Returns true for every event, so the view keeps receiving the moves and the release of
        // the same gesture. A cancel while over the delete target leaves the logo there without
        // dropping or snapping, and a release always drops and then snaps.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDragging = false;
                    onLogoTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onLogoDrag(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!isInDeleteArea) {
                        isDragging = false;
                        onLogoDropped(false);
                        startLogoSnap(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    isDragging = false;
                    onLogoDropped(false);
                    startLogoSnap(false);
                    break;
                default:
            }
            return true;
        }
    };

    private View.OnTouchListener screenshotTouchListener = new View.OnTouchListener() {
        // Release and cancel are handled alike. onLogoDropped(true) takes the screenshot path and
        // deletes the bubble if it is over the target, and then the snap runs.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onScreenshotTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onScreenshotDrag(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    onLogoDropped(true);
                    startScreenshotSnap(false);
                    break;
                default:
            }
            return true;
        }
    };

    private View.OnClickListener tipClickListener = new View.OnClickListener() {
        // Tapping the tip mask forces a snap, which counts as a tap and calls showDockedTip to
        // toggle the tip.
        @Override
        public void onClick(View view) {
            startLogoSnap(true);
        }
    };
}
