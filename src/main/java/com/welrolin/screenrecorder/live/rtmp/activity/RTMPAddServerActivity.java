/*
 * Collects a server's name, address and key, checks the address with isValidUrl, and saves the
 * server on a worker thread before handing it on. The extras set by start decide the flow.
 * EditBean switches to edit mode and fills in the fields. ServerCount numbers the default name and
 * makes the first server the selected one. BackToList chooses between the server list and the live
 * screen after saving. The database write runs off the main thread, and onSaved is posted back, so
 * navigation and finish happen after the write completes.
 */
package com.welrolin.screenrecorder.live.rtmp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.rtmp.bean.RTMPServerInfo;
import com.welrolin.screenrecorder.live.sdk.screen.StartRTMPLiveScreenActivity;
import com.welrolin.screenrecorder.utils.ToastUtils;

import java.util.Locale;

import unnamed.XRecorderDbHelper;

/**
 * Adds an RTMP server, or edits the one given. An address must start with rtmp:// or rtmps://
 * and name a host. The saved server goes back to the server list when one exists (backToList),
 * else, being the first, it is selected and the RTMP live screen opens with it.
 */
public class RTMPAddServerActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText urlEdit;
    private EditText keyEdit;

    private boolean backToList;
    private RTMPServerInfo editServer;
    private int serverCount;

    /**
     * The extra keys written here must match the ones onCreate reads; bean may be null to add a
     * new server rather than edit one.
     */
    public static void start(Context context, boolean backToList, RTMPServerInfo bean, int serverCount) {
        Intent intent = new Intent(context, RTMPAddServerActivity.class);
        intent.putExtra("BackToList", backToList);
        intent.putExtra("EditBean", bean);
        intent.putExtra("ServerCount", serverCount);
        context.startActivity(intent);
    }

    /** True for rtmp://host... or rtmps://host... addresses. */
    public static boolean isValidUrl(String url) {
        // Null or empty input is rejected here; whitespace-only input is rejected below, since it
        // trims to a string with no scheme.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.ENGLISH);
        String rest;
        if (lower.startsWith("rtmp://")) {
            rest = lower.substring(7);
        } else if (lower.startsWith("rtmps://")) {
            rest = lower.substring(8);
        } else {
            return false;
        }
        return rest.length() > 0 && rest.charAt(0) != '/' && rest.charAt(0) != ':' && !rest.contains(" ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtmp_add_server);
        nameEdit = findViewById(R.id.server_name_et);
        urlEdit = findViewById(R.id.server_url_et);
        keyEdit = findViewById(R.id.server_key_et);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.save_tv).setOnClickListener(this);

        Intent intent = getIntent();
        backToList = intent.getBooleanExtra("BackToList", false);
        editServer = intent.getParcelableExtra("EditBean");
        serverCount = intent.getIntExtra("ServerCount", 0);
        ((TextView) findViewById(R.id.title_tv)).setText(editServer == null ? R.string.add_server : R.string.edit_server);
        if (editServer != null) {
            nameEdit.setText(editServer.getName());
            urlEdit.setText(editServer.getUrl());
            keyEdit.setText(editServer.getKey());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.save_tv:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        // The address is trimmed before it is checked, so the saved url never carries surrounding
        // spaces.
        String url = urlEdit.getText().toString().trim();
        if (!isValidUrl(url)) {
            ToastUtils.showToastById(R.string.invalid_server_info);
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // An empty name gets a numbered default from serverCount + 1; with two servers already
            // stored, the new one is numbered 3.
            name = getString(R.string.server_default_name, serverCount + 1);
        }
        String key = keyEdit.getText().toString().trim();
        final RTMPServerInfo old = editServer;
        // An edited server keeps its selected state; a new one is selected only when it is the
        // first, that is when serverCount is 0.
        final RTMPServerInfo server = new RTMPServerInfo(name, key, url, old != null ? old.isSelected() : serverCount == 0);
        if (old != null) {
            // Carries the edited entry's creation time over to the replacement object.
            server.setCreatedAt(old.getCreatedAt());
        }
        new Thread() {
            @Override
            public void run() {
                // An edit replaces the old row through updateServer, while an add stores a new row
                // through save; both run on this worker thread.
                if (old != null) {
                    XRecorderDbHelper.getInstance().updateServer(old, server);
                } else {
                    XRecorderDbHelper.getInstance().save(server);
                }
                // Posted through the app instance so that onSaved, which starts activities and
                // finishes this one, runs back on the main thread, as ApiAsyncHelper also relies
                // on.
                ScreenRecorderApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // old == null tells onSaved whether the server was added rather than
                        // edited.
                        onSaved(server, old == null);
                    }
                });
            }
        }.start();
    }

    private void onSaved(RTMPServerInfo server, boolean added) {
        // With BackToList the server and the added flag go to the list; otherwise the live screen
        // starts with the server. Either way this activity then finishes.
        if (backToList) {
            RTMPServerListActivity.start(this, server, added);
        } else {
            StartRTMPLiveScreenActivity.start(this, 4, server);
        }
        finish();
    }
}
