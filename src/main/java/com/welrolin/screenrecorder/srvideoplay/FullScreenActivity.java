/*
 * Full-screen video playback screen. Its input is held in static fields that start or
 * startWithOptions set before launching. Only the source page, the NeedCheckVideoState flag and an
 * ad flag travel in the Intent. onCreate builds the SRVideoPlayer from those statics, may
 * auto-press play, may preload an interstitial and records the playback on a worker thread.
 * Between onStart and onStop it listens on EventBus for player errors or back events. onPause may
 * show the ad when finishing, throttled by a stored timestamp. onDestroy releases the players
 * unless released is already set.
 */
package com.welrolin.screenrecorder.srvideoplay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.ad.AdConfig;
import com.welrolin.screenrecorder.ad.DummyActivity;
import com.welrolin.screenrecorder.ad.FullScreenAdLoader;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.FloatingFaceCamService;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.FileUtils;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.widget.ActivityStack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.EnabledFlag;
import unnamed.OverlayPermissionHelper;
import unnamed.RecordCreatedEvent;
import unnamed.XRecorderDbHelper;

public class FullScreenActivity extends Activity
{
    /**
     * Static so the values survive from the start methods to onCreate; a new launch overwrites the
     * previous video's values.
     */
    public static int playState = -1;
    public static String videoPath;
    public static String videoTitle;
    public static String videoName;

    public static boolean released;

    protected static PlayerState pendingPlayerState;

    /**
     * Keeps the caller's state and clears startedByClick, so onCreate does not auto-press the
     * start button. No page extra is put, so fromPage reads -1.
     */
    static void start(Context context, int state, String videoPath, String videoName, String videoTitle)
    {
        playState = state;
        FullScreenActivity.videoPath = videoPath;
        FullScreenActivity.videoName = videoName;
        FullScreenActivity.videoTitle = videoTitle;
        FullScreenActivity.startedByClick = false;
        context.startActivity(new Intent(context, FullScreenActivity.class));
    }

    /**
     * Closes any open instance first so only one player screen exists, then sets state 4 and
     * startedByClick so playback starts on its own in onCreate.
     */
    public static void startWithOptions(Context context, String videoPath, String videoName, String videoTitle, int fromPage, boolean showAd, boolean needCheckVideoState)
    {
        ActivityStack.getInstance().finishActivity(FullScreenActivity.class);
        playState = 4;
        FullScreenActivity.videoPath = videoPath;
        FullScreenActivity.videoName = videoName;
        FullScreenActivity.videoTitle = videoTitle;
        FullScreenActivity.startedByClick = true;

        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("FromPageToFullScreenActivity", fromPage);
        intent.putExtra("NeedCheckVideoState", needCheckVideoState);

        // The ad extra is only added when showAd is true; when it is absent it reads as false,
        // which skips both ad steps.
        if (showAd)
        {
            intent.putExtra("cbrim1", true);
        }

        context.startActivity(intent);
    }

    SRVideoPlayer player;
    private int fromPage;
    static boolean startedByClick;
    private boolean needCheckVideoState;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DummyActivity.launch(this, 0);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_fullscreen);
        fromPage = getIntent().getIntExtra("FromPageToFullScreenActivity", -1);
        player = (SRVideoPlayer) findViewById(R.id.jcvideoplayer);

        // Any saved player state is applied before setUp and setState run.
        if (pendingPlayerState != null)
        {
            player.applyState(pendingPlayerState.first, pendingPlayerState.second, pendingPlayerState.third, pendingPlayerState.fourth, pendingPlayerState.fifth, pendingPlayerState.sixth);
        }

        player.setUp(videoPath, videoName, videoTitle);
        player.setState(playState);
        VideoSizeHolder.getInstance().attachView(player.surfaceContainer);
        // Cleared on each creation, so onDestroy releases the players unless released is set true
        // later.
        released = false;

        // Simulates a tap on the player's own start button, so playback begins through the normal
        // click path.
        if (startedByClick)
        {
            player.startButton.performClick();
        }

        needCheckVideoState = getIntent().getBooleanExtra("NeedCheckVideoState", false);

        if (getIntent().getBooleanExtra("cbrim1", false))
        {
            // Throttle: the ad is loaded only if more than the configured spacing has passed since
            // the last shown ad. For example, last at 1,000,000 ms, spacing 60,000 and now
            // 1,070,000 give 70,000 > 60,000, so it loads. The default of 0 makes the first check
            // pass for any spacing below the current epoch time.
            long lastTime = PrefsUtils.getLong2("lastPlayFinishAdTime", 0);

            if (System.currentTimeMillis() - lastTime > AdConfig.getInstance().getAfterPlayFullAdSpace())
            {
                // Only loads the ad here; it is shown from onPause when the activity finishes.
                FullScreenAdLoader.releaseExpiredAd().load();
            }
        }

        recordPlayback();
    }

    /**
     * Only runs when NeedCheckVideoState was passed. It saves a RecordCreatedEvent named after the
     * file name without its extension, with the current time as a string, on a worker thread, then
     * posts EnabledFlag on EventBus.
     */
    private void recordPlayback()
    {
        if (!needCheckVideoState)
        {
            return;
        }

        new Thread()
        {
            @Override
            public void run()
            {
                super.run();

                String videoName = AppUtils.getFileName(videoPath);
                String fileName = FileUtils.getFileNameWithoutExtension(videoName);
                RecordCreatedEvent event = new RecordCreatedEvent(fileName, System.currentTimeMillis() + "", 1);
                XRecorderDbHelper.getInstance().save(event);
                EventBus.getDefault().post(new EnabledFlag());
            }
        }.start();
    }

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlayerEvent event)
    {
        if (event.type == PlayerEvent.TYPE_PLAY_ERROR
                || event.type == PlayerEvent.TYPE_OPEN_ERROR
                || event.type == PlayerEvent.TYPE_BACK)
        {
            finish();
            returnToMain();
        }
    }

    /**
     * super.onBackPressed is not called, so this method itself does not finish the activity; the
     * player handles the press first.
     */
    @Override
    public void onBackPressed()
    {
        player.handleBackPress();
        returnToMain();
    }

    /**
     * fromPage is -1 when no page extra was sent, as with start(), and only then is the main
     * screen opened on tab 0.
     */
    private void returnToMain()
    {
        if (fromPage == -1)
        {
            MainActivity.startWithTab(this, 0);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Analytics.trackPageView("FullScreenPlayPage");

        FloatingService.startAction(ScreenRecorderApp.getInstance(), "ACTION_ONLY_KEEP_NOTIFICATION_SHOW");
        FloatingFaceCamService.startWithAction(this, "ACTION_CLOSE_FACECAM_TEMP");
        DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent_cc_000000_color));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground, including when it finishes.
        player.pausePlayback();

        // The ad may appear only while finishing, and the timestamp advances only when showIfReady
        // reports true, so a failed show does not use up the interval.
        if (isFinishing())
        {
            if (getIntent().getBooleanExtra("cbrim1", false))
            {
                long lastTime = PrefsUtils.getLong2("lastPlayFinishAdTime", 0);

                if (System.currentTimeMillis() - lastTime > AdConfig.getInstance().getAfterPlayFullAdSpace())
                {
                    if (FullScreenAdLoader.releaseExpiredAd().showIfReady())
                    {
                        PrefsUtils.putLong2("lastPlayFinishAdTime", System.currentTimeMillis());
                    }
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Guards against registering twice; onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // Brings the face cam back when leaving, if shouldOpenCamera allows it.
        if (shouldOpenCamera())
        {
            FloatingFaceCamService.startWithAction(this, "");
        }
    }

    /**
     * True only when the OpenCamera preference is set, overlays can be drawn and the camera
     * permission is granted; each check returns false as soon as it fails.
     */
    private boolean shouldOpenCamera()
    {
        if (!PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getBoolean("OpenCamera", false))
        {
            return false;
        }

        if (!OverlayPermissionHelper.getInstance().canDrawOverlays(this))
        {
            return false;
        }

        if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA))
        {
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Players are released here unless released is already true.
        if (!released)
        {
            SRVideoPlayer.playing = false;
            SRVideoPlayer.releaseAllPlayers();
        }

        // Removes this activity from ActivityStack's tracking.
        ActivityStack.getInstance().finishActivity(getClass());
    }
}
