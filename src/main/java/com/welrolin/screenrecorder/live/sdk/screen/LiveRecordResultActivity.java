/*
 * Builds a result screen for an ended live from a video id. The watch link is derived from the id
 * at once, and the title, duration and viewer figure come from the app's stored BroadcastConfig.
 * When a login credential exists, the title is then refreshed from YouTube: the request runs on a
 * worker thread through ApiAsyncHelper, and its response comes back to showSnippet. The buttons
 * close the screen, open the link in LiveWebViewActivity, or offer it to a share chooser.
 */
package com.welrolin.screenrecorder.live.sdk.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.ApiAsyncHelper;
import com.welrolin.screenrecorder.live.youtube.activity.LoginToYouTubeActivity;
import com.welrolin.screenrecorder.utils.DisplayUtils;

import java.util.List;

import unnamed.BroadcastConfig;
import unnamed.YouTubeLiveService;

/**
 * Shown when a YouTube live ends: the video's title, how long the live ran, the last viewer count,
 * and its watch link to open or share.
 */
public class LiveRecordResultActivity extends AppCompatActivity implements View.OnClickListener {

    private String watchUrl;
    private TextView titleText;

    public static void launch(Context context, String videoId) {
        Intent intent = new Intent(context, LiveRecordResultActivity.class);
        intent.putExtra("VideoId", videoId);
        // A context that is not an activity has no task to join, so the intent gets
        // FLAG_ACTIVITY_NEW_TASK and goes through DisplayUtils.startActivitySafely; an activity
        // starts it directly.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_record_result);
        final String videoId = getIntent().getStringExtra("VideoId");
        // Built once here and shared by the displayed text, the watch button and the share intent.
        watchUrl = "https://www.youtube.com/watch?v=" + videoId;

        titleText = findViewById(R.id.title_tv);
        TextView durationText = findViewById(R.id.duration_tv);
        TextView viewersText = findViewById(R.id.audience_tv);
        ((TextView) findViewById(R.id.watch_url_tv)).setText(watchUrl);
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.watch_tv).setOnClickListener(this);
        findViewById(R.id.share_tv).setOnClickListener(this);

        // Without a stored config, these three fields keep their layout text.
        BroadcastConfig config = ScreenRecorderApp.getInstance().getRecordConfig();
        if (config != null) {
            titleText.setText(config.getTitle());
            // The duration is divided by 1000 into whole seconds and shown as hh:mm:ss; e.g.
            // 3725000 gives 3725 s, shown as 01:02:05.
            long seconds = config.getDuration() / 1000;
            durationText.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            // A null value shows 0.
            viewersText.setText(config.getLastUpdated() == null ? "0" : String.valueOf(config.getLastUpdated()));
        }

        // The stored title is replaced by YouTube's only when signed in; without a credential, the
        // config title stays.
        if (LoginToYouTubeActivity.credential != null) {
            new ApiAsyncHelper(this).execute(
                    () -> YouTubeLiveService.init(LoginToYouTubeActivity.credential).fetchVideoSnippet(videoId),
                    this::showSnippet);
        }
    }

    /**
     * Runs on the main thread. A failed request arrives as null, which, like an empty list or a
     * missing snippet, leaves the current title; a finishing activity is not updated.
     */
    private void showSnippet(VideoListResponse response) {
        List<Video> items = response != null ? response.getItems() : null;
        if (isFinishing() || items == null || items.isEmpty() || items.get(0).getSnippet() == null) {
            return;
        }
        titleText.setText(items.get(0).getSnippet().getTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                finish();
                break;
            case R.id.watch_tv:
                LiveWebViewActivity.start(this, watchUrl);
                break;
            case R.id.share_tv:
                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
                // accepts text.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, watchUrl);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
                break;
            default:
                break;
        }
    }
}
