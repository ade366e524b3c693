/*
 * Shows a notice after a shake-stop recording that lets the user dismiss it or turn shake-to-stop
 * off; either way, finishing the screen hands the file path to the result screen. launch passes
 * the path as the "FilePath" extra, initDatas reads it from saved state or the intent, and
 * onSaveInstanceState keeps it across recreation. When the screen finishes, onPause stores a flag
 * saying the screen has been shown. onDestroy then opens RecordResultActivity, but only if the
 * file exists.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;

public class ShakeStopRecordActivity extends AppActivity implements View.OnClickListener {
    private ImageView shakePhoneIv;
    private ImageView shakeButtonIv;
    private TextView shakeTv;
    private TextView descTv;
    private TextView desc2Tv;
    private View confirmTv;
    private View turnOffTv;
    private View rootContainer;
    private String filePath;
    /**
     * Guards against this instance starting the result screen twice.
     */
    private boolean resultOpened;

    public static void launch(Context context, String filePath){
        Intent intent = new Intent(context, ShakeStopRecordActivity.class);
        intent.putExtra("FilePath", filePath);

        //对于在非 Activity Context 中启动 Activity，需加 FLAG_ACTIVITY_NEW_TASK Flag
        if(!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Non-Activity contexts go through DisplayUtils.startIntent rather than a plain
            // startActivity call.
            DisplayUtils.startIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shake_stop_record;
    }

    @Override
    public void initDatas(@Nullable Bundle savedInstanceState) {
        // After recreation the saved state takes precedence; a missing key there yields an empty
        // string, while a missing intent extra yields null.
        if(savedInstanceState != null)
            filePath = savedInstanceState.getString("FilePath", "");
        else
            filePath = getIntent().getStringExtra("FilePath");

        rootContainer = findViewById(R.id.container);
        shakePhoneIv = (ImageView) findViewById(R.id.shake_phone_iv);
        shakeButtonIv = (ImageView) findViewById(R.id.shake_button_iv);
        shakeTv = (TextView) findViewById(R.id.shake_tv);
        descTv = (TextView) findViewById(R.id.desc);
        desc2Tv = (TextView) findViewById(R.id.desc2);
        confirmTv = findViewById(R.id.confirm_tv);
        turnOffTv = findViewById(R.id.turn_off_tv);

        confirmTv.setOnClickListener(this);
        turnOffTv.setOnClickListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, initDatas would find no path after recreation and the result screen could
        // not be opened.
        outState.putString("FilePath", filePath);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirm_tv:
                // Finishing alone is enough: onPause then stores the shown flag and onDestroy
                // opens the result screen.
                finish();
                break;
            case R.id.turn_off_tv:
                stopShakeDetection();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checking isFinishing keeps an ordinary pause, such as moving to the background, from
        // marking the screen as shown.
        if(isFinishing())
            PrefsUtils.getPrefs(this).edit().putBoolean("HaveShowShakeToStopRecordActivity", true).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including recreation, so the result screen opens only when the
        // screen is finishing, the file exists and resultOpened is still false.
        if(isFinishing() && !resultOpened && StorageUtils.fileExists(filePath)) {
            resultOpened = true;
            RecordResultActivity.start(this, filePath, 1);
        }
    }

    private void stopShakeDetection(){
        // Stops detection in the running app and also stores the setting as false, so both the
        // current state and the saved preference change; finish then opens the result screen just
        // as confirm does.
        ScreenRecorderApp.getInstance().enableShake(false, null);
        PrefsUtils.getPrefs(this).edit().putBoolean("ShakeToStopRecord", false).apply();
        ToastUtils.showToastById(R.string.set_ringtone_success);
        finish();
    }

}
