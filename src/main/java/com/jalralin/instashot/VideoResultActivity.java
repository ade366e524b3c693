/*
 * Shows the progress of a video save run by VideoProcessService, and the saved file's name when it
 * succeeds. onCreate binds the service; once it connects, the start message is sent. The service's
 * replies arrive on the main thread through a reply Messenger and update the progress and file
 * labels. The cancel button sends the cancel message over the same channel, and onDestroy unbinds.
 */
package com.jalralin.instashot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.TextView;

import com.jalralin.instashot.service.BaseVideoServiceHandler;
import com.jalralin.instashot.service.VideoProcessService;

import java.io.File;

import unnamed.VideoResultPresenter;
import unnamed.VideoResultView;

/**
 * The save's screen: follows the save process (progress, cancel) for the file in
 * "Key.Save.File.Path" and names the saved file when it is written.
 */
public class VideoResultActivity extends BaseActivity implements VideoResultView {
    private VideoResultPresenter presenter;
    private String savePath;
    private TextView progressView;
    private TextView fileView;
    /**
     * Null until the service connects, and again after it disconnects or a send fails; send does
     * nothing while it is null.
     */
    private Messenger service;
    /**
     * Whether bindService succeeded, so onDestroy unbinds only a binding that exists, and only
     * once.
     */
    private boolean bound;
    /**
     * Given to the service as replyTo on every message; its handler runs on the main looper, so
     * onServiceMessage may touch views directly.
     */
    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), this::onServiceMessage));

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            // The save starts only once the channel exists; a cancel tapped before this point is
            // dropped.
            send(BaseVideoServiceHandler.MSG_CLIENT_VIDEO_PROCESS_START);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_result);
        progressView = findViewById(R.id.result_progress);
        fileView = findViewById(R.id.result_file_name);
        findViewById(R.id.result_cancel).setOnClickListener(v -> send(BaseVideoServiceHandler.MSG_CLIENT_VIDEO_PROCESS_CANCEL));
        savePath = getIntent().getStringExtra("Key.Save.File.Path");
        presenter = new VideoResultPresenter(this);
        presenter.onCreate(getIntent(), getIntent().getExtras(), savedInstanceState);
        bound = bindService(new Intent(this, VideoProcessService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void send(int what) {
        if (service == null) {
            return;
        }
        // Message.obtain reuses a pooled message; the target is null because the message travels
        // through the Messenger.
        Message msg = Message.obtain(null, what);
        msg.replyTo = replies;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            // A failed send means the service is gone, so later sends become no-ops.
            service = null;
        }
    }

    private boolean onServiceMessage(Message msg) {
        switch (msg.what) {
            case BaseVideoServiceHandler.MSG_SERVICE_PROGRESS:
                // arg2 carries the percentage; e.g. 42 shows the saving label followed by 42%.
                progressView.setText(getString(R.string.saving) + " " + msg.arg2 + "%");
                return true;
            case BaseVideoServiceHandler.MSG_SERVICE_DONE:
                // An arg1 above 0 means success: the label reads 100% and only the file's last
                // path segment is shown, e.g. a/b/clip.mp4 gives clip.mp4.
                if (msg.arg1 > 0) {
                    progressView.setText("100%");
                    fileView.setText(savePath == null ? "" : new File(savePath).getName());
                    presenter.saveResult();
                } else {
                    progressView.setText(R.string.video_convert_failed_hint2);
                }
                return true;
            case BaseVideoServiceHandler.MSG_SERVICE_CRASHED:
                progressView.setText(R.string.video_convert_failed_hint2);
                return true;
            default:
                // Other messages are left unhandled.
                return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        presenter.onDestroy();
        super.onDestroy();
    }
}
