/*
 * Shows a draggable floating window over other apps that displays the live viewer count of the
 * current broadcast. getInstance checks the overlay permission first; show adds the view,
 * registers with EventBus and starts a loop in which refreshViewerCount fetches the video's
 * streaming details through ApiAsyncHelper and updateViewerCount writes the count, then schedules
 * message 1 a second later. A FlagSet event whose first value is false, or a direct hide call,
 * removes the window, stops the loop and clears the singleton. Rotation changes snap the window
 * back to its margin position.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoLiveStreamingDetails;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.ApiAsyncHelper;
import com.welrolin.screenrecorder.live.youtube.activity.LoginToYouTubeActivity;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.widget.GestureTouchListener;

import java.math.BigInteger;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveAudienceFloat implements OrientationMonitor.RotationCallback{
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Cleared by hide, so the next getInstance builds a fresh object and window.
     */
    private static LiveAudienceFloat instance;
    /**
     * Static, so it describes whichever instance was last shown; hide resets it.
     */
    private static boolean shown;
    private Context context;
    private ConstraintLayout audienceLayout;
    private GestureTouchListener dragHelper;
    /**
     * Window position when a drag starts; drag values are added to it.
     */
    private int savedX;
    private int savedY;
    private TextView audienceCountText;

    /**
     * Created in createView and set to null by cancelRefresh; a null handler is what ends the
     * refresh loop.
     */
    private Handler handler;
    private int marginX;
    private int marginY;
    private OrientationMonitor overlayController;

    /**
     * Returns null and requests the permission when overlays are not allowed, so callers must
     * check for null and try again later.
     */
    public static LiveAudienceFloat getInstance(Context context) {
        if (!OverlayPermissionHelper.getInstance().hasPermission(context)) {
            OverlayPermissionHelper.getInstance().requestPermission(context);
            return null;
        }
        return getOrCreateInstance(context);
    }

    /**
     * Skips the permission check that getInstance performs.
     */
    public static LiveAudienceFloat getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new LiveAudienceFloat(context);
        }
        return instance;
    }

    private LiveAudienceFloat(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
    }

    private void initLayoutParams(int width, int height) {
        marginX = DisplayUtils.dpToPx(context, 14.0F);
        marginY = DisplayUtils.dpToPx(context, 34.0F);
        layoutParams = new WindowManager.LayoutParams();
        // Window type by API level: application overlay on 26 and later, phone type on 23 to 25,
        // toast type below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // Not focusable, so key input stays with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Starts 14dp from the left and 34dp from the top of the screen.
        layoutParams.x = marginX;
        layoutParams.y = marginY;
    }

    public boolean isShown() {
        return instance != null && shown;
    }

    public void show() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // When already shown, only the layout params are reapplied; otherwise a new view, handler,
        // drag helper and orientation monitor are built.
        if (shown) {
            try {
                windowManager.updateViewLayout(audienceLayout, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }
        createView();

        try {
            windowManager.addView(audienceLayout, layoutParams);
            shown = true;

            // The loop starts only once addView succeeds; if it throws, shown stays false and no
            // refresh runs.
            refreshViewerCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createView() {
        audienceLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.live_audience_layout, null);

        audienceCountText = audienceLayout.findViewById(R.id.audience_tv);

        // Bound to the app's main looper, so delayed refresh messages are handled on the UI
        // thread.
        handler = new Handler(ScreenRecorderApp.getInstance().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleRefreshMessage(msg);
            }
        };

        dragHelper = new GestureTouchListener(audienceLayout) {
            @Override
            public void onDragStart(View v, float x, float y) {
                super.onDragStart(v, x, y);
                // The origin is saved so each move sets savedX plus the reported x instead of
                // accumulating; e.g. saved (14, 90) with a move of (20, -10) places the window at
                // (34, 80).
                savedX = layoutParams.x;
                savedY = layoutParams.y;
            }
            @Override
            public void onDragMove(View v, float x, float y) {
                super.onDragMove(v, x, y);
                layoutParams.x = savedX + (int) x;
                layoutParams.y = savedY + (int) y;
                windowManager.updateViewLayout(audienceLayout, layoutParams);
            }
        };
        audienceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes the touch only when the drag helper handles it.
                if (dragHelper.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });

        // Reports rotations back to onRotationChanged.
        overlayController = new OrientationMonitor(context, this);
    }

    private void handleRefreshMessage(Message msg) {
        if (msg.what == 1) {
            refreshViewerCount();
        }
    }

    /**
     * Since updateViewerCount only reschedules while a handler exists, nulling it also keeps a
     * fetch already in flight from restarting the loop.
     */
    private void cancelRefresh() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void refreshViewerCount() {
        // Drops any queued refresh first, so a direct call and a pending message don't both run.
        handler.removeMessages(1);
        if (!shown) {
            cancelRefresh();
            return;
        }

        BroadcastConfig config = ScreenRecorderApp.getInstance().getRecordConfig();
        // Returning here without scheduling ends the loop: with no config or broadcast id, nothing
        // polls again until the window is added anew.
        if(config == null) return;
        String videoId = config.getBroadcastId();
        if (TextUtils.isEmpty(videoId)) return;

        // updateViewerCount receives the response, which may be null.
        new ApiAsyncHelper(ScreenRecorderApp.getInstance()).execute(
                () -> fetchLiveVideo(videoId),
                response -> updateViewerCount(response)
        );
    }

    /**
     * Uses the credential held by LoginToYouTubeActivity and needs no instance state.
     */
    private static VideoListResponse fetchLiveVideo(String videoId) {
        YouTubeLiveService liveHelper = YouTubeLiveService.init(LoginToYouTubeActivity.credential);
        return liveHelper.fetchStreamingDetails(videoId);
    }

    private void updateViewerCount(VideoListResponse response) {
        // Only the first video is read; a null or empty response leaves the old count on screen
        // but still schedules the next poll.
        List<Video> items = response != null ? response.getItems() : null;
        if (items != null && !items.isEmpty()) {
            VideoLiveStreamingDetails details = items.get(0).getLiveStreamingDetails();
            if (details != null) {
                BigInteger v = details.getConcurrentViewers();
                // A missing viewer count shows "0".
                audienceCountText.setText(v == null ? "0" : v.toString());

                BroadcastConfig config = ScreenRecorderApp.getInstance().getRecordConfig();
                if (config != null) {
                    // Parses the text just set, so the stored value matches what is displayed;
                    // e.g. 1234 viewers stores 1234.
                    config.setLastUpdated(Long.parseLong(audienceCountText.getText().toString()));
                }
            }
        }

        // Polls again one second after each response until hiding has nulled the handler.
        if (handler != null) {
            // send message after 1000ms.
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingState(FlagSet flag) {
        if (!flag.getFirst()) {
            hide();
        }
    }

    /**
     * Removal is skipped when not shown, but the monitor, refresh loop, singleton and EventBus
     * registration are torn down either way.
     */
    public void hide() {
        if (shown) {
            try {
                windowManager.removeViewImmediate(audienceLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (overlayController != null) {
            overlayController.stop();
        }
        cancelRefresh();
        // This object should not be reused after hiding; getInstance will build a new one.
        instance = null;
        shown = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRotationChanged(int rotation) {
        // Resets to the starting margins, since a position from the old orientation may land
        // off-screen; the drag origin is zeroed as well.
        if (shown) {
            layoutParams.x = marginX;
            layoutParams.y = marginY;
            try {
                savedX = savedY = 0;
                windowManager.updateViewLayout(audienceLayout, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInitialRotation(int rotation) {}
}
