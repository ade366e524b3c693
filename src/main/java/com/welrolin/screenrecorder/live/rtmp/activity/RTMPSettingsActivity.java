/*
 * Shows the current RTMP server URL and the saved resolution, and routes to the server list, a
 * resolution picker or help. The server arrives as a Parcelable extra, read on creation and again
 * on every new intent. Leaving, through the back action or the back icon, starts
 * StartRTMPLiveScreenActivity with the known server and finishes.
 */
package com.welrolin.screenrecorder.live.rtmp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.live.rtmp.bean.RTMPServerInfo;
import com.welrolin.screenrecorder.live.sdk.screen.StartRTMPLiveScreenActivity;
import com.welrolin.screenrecorder.live.widget.OptionPickerDialog;
import com.welrolin.videoglitch.application.AppActivity;

public class RTMPSettingsActivity extends AppActivity implements View.OnClickListener
{
    /**
     * Stays null until an intent carries a server; while null, leaving skips starting the live
     * screen.
     */
    private RTMPServerInfo serverInfo;

    private View backView;
    private View serverRow;
    private TextView serverText;
    private View resolutionRow;
    private TextView resolutionText;
    private View helpRow;

    private OptionPickerDialog resolutionDialog;

    public static void start(Context context, RTMPServerInfo bean)
    {
        Intent intent = new Intent(context, RTMPSettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("CurrentServerBean", bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtmpsettings);

        backView = findViewById(R.id.back_iv);
        serverRow = findViewById(R.id.server_rl);
        serverText = (TextView) findViewById(R.id.server_value_tv);
        resolutionRow = findViewById(R.id.resolution_rl);
        resolutionText = (TextView) findViewById(R.id.resolution_value_tv);
        helpRow = findViewById(R.id.help_rl);

        backView.setOnClickListener(this);
        serverRow.setOnClickListener(this);
        resolutionRow.setOnClickListener(this);
        helpRow.setOnClickListener(this);

        // Also reads the launching intent's server, because refreshResolution calls loadServerInfo
        // first.
        refreshResolution();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so loadServerInfo reads the server just sent here.
        setIntent(intent);
        loadServerInfo();
    }

    /**
     * Missing extras or a missing server keep the previous serverInfo and the URL already shown.
     */
    private void loadServerInfo()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
        {
            return;
        }

        RTMPServerInfo bean = bundle.getParcelable("CurrentServerBean");
        if(bean == null)
        {
            return;
        }

        serverInfo = bean;
        serverText.setText(serverInfo.getUrl());
    }

    private void refreshResolution()
    {
        loadServerInfo();
        resolutionText.setText(OptionPickerDialog.getSavedResolutionLabel());
    }

    @Override
    public void onBackAction()
    {
        super.onBackAction();
        startLiveAndFinish();
    }

    private void startLiveAndFinish()
    {
        if(serverInfo != null)
        {
            // Skipped without a server, but finish still runs, so the screen closes either way.
            StartRTMPLiveScreenActivity.start(this, 1, serverInfo);
        }
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.back_iv: {
                startLiveAndFinish();
                break;
            }
            case R.id.server_rl: {
                // A null bean with isAdded true opens the list without adding any entry.
                RTMPServerListActivity.start(this, null, true);
                break;
            }
            case R.id.resolution_rl: {
                showResolutionDialog();
                break;
            }
            case R.id.help_rl: {
                RTMPHelpActivity.start(this, 0);
                break;
            }
        }
    }

    private void showResolutionDialog()
    {
        // Built once and reused, and given resolutionText; show is skipped while the dialog is
        // already visible.
        if(resolutionDialog == null)
        {
            resolutionDialog = new OptionPickerDialog(this, getString(R.string.resolution), 0, resolutionText, 1);
        }

        if(!resolutionDialog.isShowing())
        {
            resolutionDialog.show();
        }
    }
}
