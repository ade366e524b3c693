/*
 * Records a diagnostic log and then sends it by email. start_tv calls LogService.startLogging.
 * stop_rl emails the log file when a path exists, then stops logging. After either action
 * refreshButtons runs 500 ms later on the UI thread, and it runs again on resume. It restyles the
 * two buttons according to LogService.isLogging().
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.log.LogService;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.DisplayUtils;

import java.io.File;

public class LogReportActivity extends AppActivity implements View.OnClickListener{
    private View backIv;
    private View startTv;
    private View stopRl;
    private TextView stopTv;

    /**
     * Starts at 1, so the layout's default styling is taken to be the idle look. Example: opening
     * while logging is active moves 1→2 and disables start_tv. Opening while idle returns early
     * and touches no view.
     */
    private int recordingState = 1; // 1: 待录制； 2：录制中

    public static void start(Context context){
        Intent intent = new Intent(context, LogReportActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivityFromContext(context, intent);
        } else {
            context.startActivity(intent);
        }
    }


    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_log_report;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        backIv = findViewById(R.id.back_iv);
        startTv = findViewById(R.id.start_tv);
        stopRl = findViewById(R.id.stop_rl);
        stopTv = findViewById(R.id.stop_tv);

        backIv.setOnClickListener(this);
        startTv.setOnClickListener(this);
        stopRl.setOnClickListener(this);

        refreshButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshButtons();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            exit();
        } else if(id==R.id.start_tv){
            startLogging();
        }else if(id == R.id.stop_rl){
            sendLogReport();
        }
    }
    /**
     * Styles are reapplied only when the logging state differs from recordingState, so repeated
     * calls are cheap.
     */
    private void refreshButtons() {
        if (isFinishing()) {
            return;
        }

        if (LogService.isLogging()) {
            if (recordingState == 2) {
                return;
            }

            recordingState = 2;
            startTv.setClickable(false);
            startTv.setEnabled(false);
            startTv.setBackgroundResource(R.drawable.bg_c9c9c9_btn23);

            stopRl.setClickable(true);
            stopRl.setEnabled(true);
            stopTv.setTextColor(getResources().getColor(R.color.color_F27128));
            stopTv.setBackgroundResource(R.drawable.bg_common_btn_light2);
            stopRl.setBackgroundResource(R.drawable.bg_f27128_btn27);

        } else {
            if (recordingState == 1) {
                return;
            }

            recordingState = 1;
            startTv.setClickable(true);
            startTv.setEnabled(true);
            startTv.setBackgroundResource(R.drawable.bg_19d983_btn23);

            stopRl.setClickable(false);
            stopRl.setEnabled(false);
            stopTv.setTextColor(getResources().getColor(R.color.color_c9c9c9));
            stopTv.setBackground(null);
            stopRl.setBackgroundResource(R.drawable.bg_c9c9c9_btn27);
        }
    }

    private void sendLogReport(){
        // An email is sent only when a log path exists, but logging is stopped in every case.
        if (!TextUtils.isEmpty(LogService.getLogPath())) {
            AppUtils.sendFeedbackEmailWithAttachment(LogReportActivity.this, "",
                    null, getResources().getString(R.string.feedback_subject_screen_record, getResources().getString(R.string.app_name)), new File(LogService.getLogPath()));
        }
        LogService.stopLogging(this);
        if (null == startTv) {
            return;
        }
        // The refresh runs 500 ms after stopLogging rather than at once. onResume also refreshes
        // after returning from the mail app.
        startTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshButtons();
            }
        }, 500);
    }

    private void startLogging(){
        LogService.startLogging(this, "");

        if (null == startTv) {
            return;
        }
        startTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshButtons();
            }
        }, 500);
    }

    private void exit() {
        finish();
    }
}
