/*
 * Lets the user start, stop, pause and resume a screen recording with two toggle buttons, while
 * ScreenRecorderService does the work through explicit service intents. Turning the record toggle
 * on first asks MediaProjectionManager for capture consent. The result comes back in
 * onActivityResult and is passed to the service with ACTION_START. Toggle states are refreshed
 * from the service: on each resume the activity registers StatusReceiver and sends
 * ACTION_QUERY_STATUS, and the reply sets both toggles through updateToggles.
 */
package com.welrolin.screenrecorder.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.services.ScreenRecorderService;

import java.lang.ref.WeakReference;

public class RecordActivity extends AppCompatActivity {

    private ToggleButton recordButton;
    private ToggleButton pauseButton;
    /**
     * Created once in onCreate and registered only between onResume and onPause, so status replies
     * reach it only while the activity is in the foreground.
     */
    private StatusReceiver statusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        recordButton = (ToggleButton)findViewById(R.id.record_button);
        pauseButton = (ToggleButton)findViewById(R.id.pause_button);
        // Both toggles start unchecked, with pause disabled, until a status reply reports the
        // service state.
        updateToggles(false, false);

        if (statusReceiver == null){
            statusReceiver = new StatusReceiver(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT");
        // The receiver is registered before the query is sent, so a reply cannot arrive with no
        // receiver in place.
        registerReceiver(statusReceiver,filter);

        queryStatus();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(statusReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the record toggle uses for the capture consent screen; results
        // for other codes are ignored.
        if (1 == requestCode) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                return;
            }
            startRecording(resultCode, data);
        }
    }

    private void queryStatus(){
        final Intent intent = new Intent(this, ScreenRecorderService.class);
        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
        startService(intent);
    }

    private void startRecording(int resultCode, Intent data){
        final Intent intent = new Intent(this, ScreenRecorderService.class);
        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
        intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
        // The service receives the result code and the consent Intent's extras, the two inputs
        // MediaProjectionManager.getMediaProjection takes.
        intent.putExtras(data);
        startService(intent);
    }

    /**
     * One listener serves both toggles, keyed by view id. Checking record only opens the consent
     * screen, and recording starts later from onActivityResult; unchecking it sends ACTION_STOP
     * directly. The pause toggle maps checked to ACTION_PAUSE and unchecked to ACTION_RESUME.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.record_button:
                    if (isChecked)
                    {
                        final MediaProjectionManager manager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        final Intent permissionIntent = manager.createScreenCaptureIntent();
                        startActivityForResult(permissionIntent, 1);
                    }
                    else
                    {
                        final Intent intent = new Intent(RecordActivity.this, ScreenRecorderService.class);
                        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
                        startService(intent);
                    }
                    break;
                case R.id.pause_button:
                    if (isChecked)
                    {
                        final Intent intent = new Intent(RecordActivity.this, ScreenRecorderService.class);
                        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
                        startService(intent);
                    }
                    else
                    {
                        final Intent intent = new Intent(RecordActivity.this, ScreenRecorderService.class);
                        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
                        startService(intent);
                    }
                    break;
            }
        }
    };

    private void updateToggles(final boolean isRecording, final boolean isPausing){
        // Listeners are detached while the states are set, so these setChecked calls send no
        // commands back to the service; the finally block reattaches them even if a setter throws.
        recordButton.setOnCheckedChangeListener(null);
        pauseButton.setOnCheckedChangeListener(null);
        try
        {
            recordButton.setChecked(isRecording);
            // Pause can be toggled only while recording, e.g. a reply of recording=false,
            // pausing=false leaves both unchecked and pause disabled.
            pauseButton.setEnabled(isRecording);
            pauseButton.setChecked(isPausing);
        }
        finally
        {
            recordButton.setOnCheckedChangeListener(checkedListener);
            pauseButton.setOnCheckedChangeListener(checkedListener);
        }
    }

    /**
     * 録画状態の問い合わせ結果を受け取るブロードキャストレシーバー
     */
    private static final class StatusReceiver extends BroadcastReceiver {
        /**
         * Held weakly so a registered receiver does not keep a finished activity in memory; once
         * the reference is cleared, replies are dropped.
         */
        private final WeakReference<RecordActivity> parent;

        public StatusReceiver(final RecordActivity parent) {
            this.parent = new WeakReference<RecordActivity>(parent);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT".equals(action)) {
                // Missing extras default to false, which shows the idle, not-paused state.
                final boolean isRecording = intent.getBooleanExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_QUERY_RESULT_RECORDING", false);
                final boolean isPausing = intent.getBooleanExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_QUERY_RESULT_PAUSING", false);
                final RecordActivity activity = parent.get();
                if (activity != null) {
                    activity.updateToggles(isRecording, isPausing);
                }
            }
        }
    }
}
