/*
 * Shows the YouTube live options and writes each change straight to the app preferences. The
 * account name comes from the launching intent. The resolution and frame rate rows each open an
 * OptionPickerDialog that gets the row's value text view, and three switches map to boolean keys.
 * The static shareLiveChannel can be called from any context; it builds a watch link from the
 * running broadcast id, or falls back to the saved channel's live page.
 */
package com.welrolin.screenrecorder.live.sdk.screen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.widget.OptionPickerDialog;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import unnamed.BroadcastConfig;

/**
 * YouTube live settings: the signed-in account, resolution and frame rate of the stream, low
 * latency, and whether the comment and audience windows show during a live.
 */
public class LiveSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView resolutionText;
    private TextView fpsText;

    public static void start(Context context, String accountName) {
        Intent intent = new Intent(context, LiveSettingsActivity.class);
        intent.putExtra("AccountName", accountName);
        context.startActivity(intent);
    }

    /**
     * Shares the link of the running live, or of the channel's live page when no live runs.
     */
    public static void shareLiveChannel(Context context) {
        // Stays null when there is neither a broadcast id nor a saved channel id, and then nothing
        // is shared.
        String link = null;
        BroadcastConfig config = ScreenRecorderApp.getInstance().getRecordConfig();
        if (config != null && !TextUtils.isEmpty(config.getBroadcastId())) {
            link = "https://www.youtube.com/watch?v=" + config.getBroadcastId();
        } else {
            String channelId = PrefsUtils.getPreferences(context).getString("ChannelIdYouTube", "");
            if (!TextUtils.isEmpty(channelId)) {
                link = "https://www.youtube.com/channel/" + channelId + "/live";
            }
        }
        if (link == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, link);
        Intent chooser = Intent.createChooser(share, context.getString(R.string.share));
        // NEW_TASK lets the chooser start from a context that is not an activity, such as a
        // service.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_settings);
        final SharedPreferences prefs = PrefsUtils.getPreferences(this);

        ((TextView) findViewById(R.id.account_tv)).setText(getIntent().getStringExtra("AccountName"));
        resolutionText = findViewById(R.id.resolution_value_tv);
        fpsText = findViewById(R.id.fps_value_tv);
        resolutionText.setText(OptionPickerDialog.getSavedResolutionLabel());
        // The stored index is clamped to 0..2 before it is used: a stored 5 shows option 2, and a
        // stored -1 shows option 0.
        fpsText.setText(OptionPickerDialog.getFpsOptions()[Math.max(0, Math.min(2, prefs.getInt("LiveFps", 0)))]);

        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.resolution_rl).setOnClickListener(this);
        findViewById(R.id.fps_rl).setOnClickListener(this);

        // Latency defaults to on. The comment and audience windows default to shown, because their
        // Closed keys default to false.
        bindSwitch(R.id.low_latency_switch, "LowYouTubeLatency", true, prefs);
        bindSwitch(R.id.comment_switch, "ClosedLiveComment", false, prefs);
        bindSwitch(R.id.audience_switch, "ClosedLiveAudience", false, prefs);
    }

    /** The latency switch shows its key as set; the window switches show their "Closed" key inverted. */
    private void bindSwitch(int id, final String key, final boolean onMeansTrue, final SharedPreferences prefs) {
        SwitchCompat switchView = findViewById(id);
        // Example: ClosedLiveComment=false shows the switch on, and turning it off writes true.
        switchView.setChecked(onMeansTrue ? prefs.getBoolean(key, true) : !prefs.getBoolean(key, false));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // onMeansTrue == isChecked stores isChecked for the latency key and its inverse
                // for the two Closed keys.
                prefs.edit().putBoolean(key, onMeansTrue == isChecked).apply();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.resolution_rl:
                // Each row passes its title and its own value text view to the dialog.
                new OptionPickerDialog(this, getString(R.string.resolution), 0, resolutionText, 1).show();
                break;
            case R.id.fps_rl:
                new OptionPickerDialog(this, getString(R.string.frame_rate), 2, fpsText, 0).show();
                break;
            default:
                break;
        }
    }
}
