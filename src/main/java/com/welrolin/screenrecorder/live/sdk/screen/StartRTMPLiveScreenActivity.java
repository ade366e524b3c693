/*
 * Shows one RTMP server's name and address and starts streaming the screen to it. The server comes
 * from the launching intent, from a later intent, or, when neither has one, from the selected row
 * read from the database on a worker thread. Start first runs onStartClick's checks. startLive
 * then builds the push address, stores a BroadcastConfig on the app, and hands over to the base
 * activity's capture flow once audio permission is in place. EventBus connect-state events show or
 * hide a loading cover until capture is denied or the activity is destroyed.
 */
package com.welrolin.screenrecorder.live.sdk.screen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.QuickRecordGuideActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.rtmp.activity.RTMPSettingsActivity;
import com.welrolin.screenrecorder.live.rtmp.bean.RTMPServerInfo;
import com.welrolin.screenrecorder.live.widget.OptionPickerDialog;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BroadcastConfig;
import unnamed.NetworkUtils;
import unnamed.ProgressInfo;
import unnamed.XRecorderDbHelper;

/**
 * Start screen of an RTMP live: shows the chosen server and streams the screen to its address
 * joined with its stream key. Without a server in the intent, the selected saved server is shown.
 * fromPage 0 comes back from the quick record guide and starts the live at once.
 */
public class StartRTMPLiveScreenActivity extends LiveBaseActivity implements View.OnClickListener {

    /**
     * The server on screen. It is null until showServer runs, and while it is null the settings
     * button does nothing and start only shows a toast.
     */
    private RTMPServerInfo server;

    private TextView serverNameText;
    private TextView serverUrlText;
    private View loadingContainer;

    /**
     * Launches this screen with FromPage and the server as extras. A context that is not an
     * Activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is set and the launch goes through
     * DisplayUtils.startActivitySafely.
     */
    public static void start(Context context, int fromPage, RTMPServerInfo bean) {
        Intent intent = new Intent(context, StartRTMPLiveScreenActivity.class);
        intent.putExtra("FromPage", fromPage);
        intent.putExtra("CurrentServerBean", bean);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_start_rtmp_live_screen;
    }

    @Override
    Class getLiveTargetClass() {
        return StartRTMPLiveScreenActivity.class;
    }

    @Override
    void onReadArguments(@Nullable Bundle savedInstanceState) {
        // showServer writes to these views, so they must be bound before setupViews or onNewIntent
        // can show a server.
        serverNameText = findViewById(R.id.server_name_tv);
        serverUrlText = findViewById(R.id.server_url_tv);
        loadingContainer = findViewById(R.id.loading_container);
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.settings_iv).setOnClickListener(this);
        findViewById(R.id.start_tv).setOnClickListener(this);
    }

    @Override
    void setupViews() {
        // The isRegistered guard stops a second call from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        RTMPServerInfo bean = getIntent().getParcelableExtra("CurrentServerBean");
        if (bean != null) {
            showServer(bean);
        } else {
            // With no server in the intent, the saved selection is loaded asynchronously, so the
            // text views stay empty until it arrives.
            loadSelectedServer();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        RTMPServerInfo bean = intent.getParcelableExtra("CurrentServerBean");
        if (bean != null) {
            showServer(bean);
        }
        // FromPage 0 starts the live directly and skips onStartClick's bitrate and guide checks;
        // startLive still checks the server and the network itself.
        if (intent.getIntExtra("FromPage", -1) == 0) {
            startLive();
        }
    }

    private void loadSelectedServer() {
        new Thread() {
            @Override
            public void run() {
                // The database read runs on this worker thread, and the result is posted back so
                // the views are only touched on the main thread.
                final RTMPServerInfo selected = XRecorderDbHelper.getInstance().getSelectedServer();
                ScreenRecorderApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The server == null check keeps a server already shown by onNewIntent
                        // from being replaced by this late result; a finishing activity is left
                        // alone.
                        if (!isFinishing() && server == null && selected != null) {
                            showServer(selected);
                        }
                    }
                });
            }
        }.start();
    }

    private void showServer(RTMPServerInfo bean) {
        server = bean;
        serverNameText.setText(bean.getName());
        serverUrlText.setText(bean.getUrl());
    }

    /** The server address, a slash and the stream key; an empty key leaves the address alone. */
    static String buildPushAddress(RTMPServerInfo bean) {
        // Null parts count as empty and both parts are trimmed. For example, "host/app" with key
        // "k1" gives "host/app/k1", "host/app/" gives the same, and a blank key returns just
        // "host/app".
        String url = bean.getUrl() == null ? "" : bean.getUrl().trim();
        String key = bean.getKey() == null ? "" : bean.getKey().trim();
        if (TextUtils.isEmpty(key)) {
            return url;
        }
        return url.endsWith("/") ? url + key : url + "/" + key;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                finish();
                break;
            case R.id.settings_iv:
                if (server != null) {
                    RTMPSettingsActivity.start(this, server);
                }
                break;
            case R.id.start_tv:
                onStartClick();
                break;
            default:
                break;
        }
    }

    private void onStartClick() {
        // While isBitrateAuto() is true, a toast is shown and nothing starts.
        if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
            ToastUtils.showToastById(R.string.live_start_now);
            return;
        }
        // A missing server or an empty URL stops here with a toast, before the guide can be shown.
        if (server == null || TextUtils.isEmpty(server.getUrl())) {
            ToastUtils.showToastById(R.string.invalid_server_info);
            return;
        }
        // As for YouTube, the quick record guide is shown once before the first live.
        if (PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("HaveShowQuickRecordGuide", false)) {
            startLive();
        } else {
            // On the first start only, the floating view is sent ACTION_RECYCLE_FLOAT_VIEW and the
            // guide opens with 4; startLive is not called from this branch.
            FloatingService.startAction(this, "ACTION_RECYCLE_FLOAT_VIEW");
            QuickRecordGuideActivity.start(this, 4);
        }
    }

    private void startLive() {
        if (server == null || TextUtils.isEmpty(server.getUrl())) {
            ToastUtils.showToastById(R.string.invalid_server_info);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(ScreenRecorderApp.getAppContext())) {
            ToastUtils.showToastById(R.string.no_network_connection);
            return;
        }
        // pushAddress is inherited, not declared here. It is set before the config so that both
        // carry the same joined address.
        pushAddress = buildPushAddress(server);
        BroadcastConfig config = new BroadcastConfig(OptionPickerDialog.getSavedResolutionLabel(), "", System.currentTimeMillis(), 0,
                server.getName(), server.getUrl(), server.getKey(), "", 1);
        config.setStreamUrl(pushAddress);
        // The config is stored on the app before capture begins. Its stream URL is the joined
        // address, while the name, URL and key are also kept separately.
        ScreenRecorderApp.getInstance().setRecordConfig(config);
        // When checkPermission reports that audio recording is allowed, capture starts at once;
        // otherwise the permission request runs first.
        if (checkPermission(2, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio")) {
            startCaptureFlow();
        } else {
            requestRecordPermissions();
        }
    }

    /** Count 1 (connecting) shows the loading cover; any other state hides it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateConnectState(ProgressInfo progressInfo) {
        // ThreadMode.MAIN delivers the event on the main thread, so the view can be changed here
        // directly.
        loadingContainer.setVisibility(progressInfo.getCount() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void handleCaptureDenied() {
        super.handleCaptureDenied();
        // Hides the loading cover so it is not left over the screen after capture is refused.
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupViews so that events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
