/*
 * Shows a top-anchored overlay window after a screenshot, with a thumbnail and view, share, edit
 * and delete buttons. show() inflates and attaches a fresh view, slides it in and queues an
 * auto-hide message on ResultHandler. Touching the panel cancels that message. An upward drag past
 * a third of its height, or the timer, slides it out, and a tap or a button picks an action. Every
 * exit except hideImmediately goes through slideOutThen: the panel animates above the screen, then
 * performAction detaches the view and opens the chosen screen. isAttached records whether the view
 * is in the WindowManager, so add and remove stay paired.
 */
package com.welrolin.screenrecorder.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalralin.instashot.ImageEditActivity;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.DeleteActivity;
import com.welrolin.screenrecorder.activities.GalleryActivity;
import com.welrolin.screenrecorder.application.AppState;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;
import com.welrolin.screenrecorder.transform.GlideRoundTransform;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.MediaFileUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;

import java.lang.ref.WeakReference;

import unnamed.Analytics;

public class ScreenShotResultPopup implements View.OnClickListener, View.OnTouchListener {

    // Actions run once the popup has slid out
    private static final int SHARE = 1;
    private static final int EDITOR = 2;
    private static final int DELETE = 3;
    private static final int PREVIEW = 4;
    private static final int HIDE = 5;
    /**
     * Auto-hide delay in milliseconds.
     */
    private static final int DELAY = 4000;
    private View rootView, viewButton, shareButton, editButton, deleteButton, containerView;
    private AppCompatImageView thumbnailView;
    private Context context;
    private ResultHandler handler;
    private String imagePath = "";
    private boolean isMoved;
    private boolean previewPending;
    private int touchSlop;
    private int touchStartY;
    private int touchStartX;
    private boolean isAttached;
    /**
     * Height of the overlay window and the distance slideIn starts above its resting place.
     */
    private int panelHeight;
    /**
     * Set in showWindow; the detach paths use it, so they must only run after a show.
     */
    private WindowManager windowManager;

    public ScreenShotResultPopup(Context context, String path) {
        this.context = context;
        panelHeight = DisplayUtils.dpToPx(this.context, 133.5f);
        touchSlop = DisplayUtils.dpToPx(this.context, 2.0f);
        this.imagePath = path;
        handler = new ResultHandler(this);
    }

    private void slideIn(int duration) {
        // Starts one panel height above its resting place and drops down to translation 0.
        ObjectAnimator translateIn = ObjectAnimator.ofFloat(rootView, "translationY", -panelHeight, 0f);
        translateIn.setDuration(duration);
        translateIn.start();
    }

    private void animateTranslationTo(float y, int duration) {
        // Animates from y back to translation 0; used to spring the panel back after a short drag.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(rootView, "translationY", y, 0f);
        translateAnim.setDuration(duration);
        translateAnim.start();
    }

    private void performAction(int action) {
        if (rootView != null) {
            try {
                // The view is hidden and marked detached before removal, so a failed removeView
                // still leaves it invisible and hideImmediately will not try again.
                rootView.setVisibility(View.GONE);
                isAttached = false;
                windowManager.removeView(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // HIDE matches no branch, so it only detaches the panel.
        if (action == SHARE)
            share();
        else if (action == EDITOR)
            openEditor();
        else if (action == DELETE)
            openDelete();
        else if (action == PREVIEW)
            openGallery();
    }

    private void slideOutThen(int duration, final int action) {
        // Does nothing if the view was never attached or is already detached.
        if (rootView == null || rootView.getParent() == null)
            return;
        // Moves from wherever a drag left the panel to fully above the top edge, that is minus its
        // measured height.
        ObjectAnimator translateDown = ObjectAnimator.ofFloat(rootView, "translationY", rootView.getTranslationY(), -rootView.getMeasuredHeight());
        translateDown.setDuration(duration);
        translateDown.start();
        translateDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancel and end both run the action, so the panel is removed however the
                // animation stops.
                performAction(action);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                performAction(action);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        });
    }

    private void scheduleAutoHide() {
        if (handler != null)
            handler.sendEmptyMessageDelayed(1, DELAY);
    }

    public void show() {
        showWindow();
        // showWindow must come first, because slideIn animates the rootView it creates.
        slideIn(500);
        scheduleAutoHide();
    }

    private void cancelPendingTimer() {
        if (AppState.getInstance().getPendingTimer() != null)
            AppState.getInstance().getPendingTimer().cancel();
    }

    public void loadThumbnail() {
        if (isContextNull())
            return;
        if (!StorageUtils.fileExists(imagePath))
            return;
        com.bumptech.glide.Glide.with(context).load(imagePath).asBitmap().transform(new GlideRoundTransform(context, 6)).placeholder(R.drawable.ic_holder_screenshot_notification_result).into(thumbnailView);
    }

    public void hideImmediately() {
        // Drops a queued auto-hide so it cannot later animate a detached view.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (rootView != null) {
            rootView.clearAnimation();
            try {
                // removeView is guarded by isAttached, so calling this twice is harmless.
                if (isAttached)
                    windowManager.removeView(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isAttached = false;
        }
    }

    public void dismiss(int target) {
        cancelPendingTimer();
        // Clearing the queue stops the auto-hide timer from starting a second slide-out during
        // this one.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        slideOutThen(300, target);
    }

    private void showWindow() {
        // A new view is inflated on every show, and the touch listener is bound to its container.
        rootView = View.inflate(context, R.layout.notification_screenshot_result, null);
        bindViews();
        saveLaunchState();
        containerView.setOnTouchListener(this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layParams = new WindowManager.LayoutParams();
        // NOT_FOCUSABLE keeps key input with the window below, and NOT_TOUCH_MODAL lets touches
        // outside the panel pass through.
        layParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Overlay window type by API level: APPLICATION_OVERLAY from O, TYPE_PHONE from M,
        // TYPE_TOAST below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layParams.gravity = Gravity.TOP;
        layParams.x = 0;
        layParams.y = 0;
        layParams.format = PixelFormat.TRANSLUCENT;
        layParams.alpha = 1f;
        layParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layParams.height = panelHeight;
        try {
            // isAttached is set only if addView did not throw, so a failed add leaves the popup
            // marked detached.
            if (!isAttached)
                windowManager.addView(rootView, layParams);
            isAttached = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadThumbnail();
    }

    private void saveLaunchState() {
        // Registers the screenshot with the media scanner, records the storage choice in AppState
        // and stores the current time as preLaunchTime.
        MediaFileUtils.scanMediaFile(AppState.getContext(), imagePath);
        boolean isExternalStorage = StorageUtils.shouldUseDefault();
        AppState.getInstance().setUseDefaultStorage(isExternalStorage);
        AppState.getInstance().setDefaultStorageApplied(isExternalStorage);
        PrefsUtils.getPrefs(AppState.getContext()).edit().putLong("preLaunchTime", System.currentTimeMillis()).apply();
    }

    private void bindViews() {

        containerView = rootView.findViewById(R.id.container);
        thumbnailView = rootView.findViewById(R.id.screen_shot_thumbnail_iv);
        viewButton = rootView.findViewById(R.id.view_tv);
        shareButton = rootView.findViewById(R.id.share_rl);
        editButton = rootView.findViewById(R.id.edit_rl);
        deleteButton = rootView.findViewById(R.id.delete_rl);

        // The shadow view gets this click listener as well.
        rootView.findViewById(R.id.shadow_view).setOnClickListener(this);

        viewButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // A new touch resets the drag state and cancels auto-hide while the finger is down.
            case MotionEvent.ACTION_DOWN:
                isMoved = false;
                touchStartY = (int) event.getRawY();
                touchStartX = (int) event.getRawX();
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) event.getRawY();
                int dx = (int) event.getRawX();
                // Movement beyond touchSlop (2 dp) on either axis counts as a drag. Below that,
                // the gesture stays a tap.
                if (Math.abs(dx - touchStartX) > touchSlop || Math.abs(dy - touchStartY) > touchSlop)
                    isMoved = true;
                // Only upward drags move the panel; the offset is the negative distance from the
                // touch-down point.
                if (isMoved && dy - touchStartY < 0)
                    rootView.setTranslationY(dy - touchStartY);
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never moved is treated as a tap on the panel and opens the preview.
                if (!isMoved) {
                    dismiss(PREVIEW);
                    return true;
                }
                // Integer division sets the threshold: with a measured height of 400 px it is 133,
                // so a drag of -150 slides the panel out with HIDE.
                if (Math.abs(rootView.getTranslationY()) > rootView.getMeasuredHeight() / 3)
                    slideOutThen(500, HIDE);
                else {
                    // On a short drag the timer restarts and the panel springs back to 0.
                    scheduleAutoHide();
                    animateTranslationTo(rootView.getTranslationY(), 300);
                }
                break;
        }
        // Every event is consumed, so the container's taps are handled here rather than as clicks.
        return true;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
            case R.id.view_tv:
                dismiss(PREVIEW);
                break;
            case R.id.delete_rl:
                dismiss(DELETE);
                break;
            case R.id.edit_rl:
                dismiss(EDITOR);
                break;
            case R.id.share_rl:
                dismiss(SHARE);
                break;
        }
    }

    private void openGallery() {
        Analytics.trackEvent("ScreenShotResultPage", "PreviewImg");
        // Clears the pending-preview flag before the gallery opens.
        previewPending = false;
        GalleryActivity.startWithPath(context, imagePath, false, 1, true);
    }

    private void openEditor() {
        if (isContextNull())
            return;
        ImageEditActivity.start(context, imagePath);
    }

    private void openDelete() {
        DeleteActivity.launch(context, imagePath);
    }

    private boolean isContextNull() {
        return context == null;
    }

    private void share() {
        // Flags in AppState that the share screen was opened from here.
        AppState.getInstance().setShareLaunched(true);
        Analytics.trackEvent("ScreenShotResultPage", "Share");
        SceneShareActivity.startShare(context, "image/png", imagePath);
    }

    // Slides the popup away when the auto-hide message arrives
    private static class ResultHandler extends Handler {

        /**
         * The popup is held weakly so a queued delayed message does not keep it reachable. If it
         * has been collected, the message is ignored.
         */
        private WeakReference<ScreenShotResultPopup> target;

        ResultHandler(ScreenShotResultPopup target) {
            this.target = new WeakReference<>(target);
        }

        @Override public void handleMessage(Message msg) {
            ScreenShotResultPopup target = this.target.get();
            if (target != null)
                target.slideOutThen(500, HIDE);
        }
    }
}
