package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.DisplayUtils;

import unnamed.Analytics;

public class AudioOccupiedActivity extends AppActivity implements View.OnClickListener {
    private TextView continueText;
    private FrameLayout containerLayout;

    public static void launch(final Context context) {
        Intent intent = new Intent(context, AudioOccupiedActivity.class);
        // A non-activity context needs NEW_TASK to start an activity, and that path goes through
        // startActivitySafely; an activity context starts it directly.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_occupied;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        DisplayUtils.setupWindow(this);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is set in dp and converted per device, so the dialog has the same physical width
        // on every screen density; the other attributes keep what they already hold.
        lp.width = DisplayUtils.dpToPx(this, 297f);
        getWindow().setAttributes(lp);

        continueText = findViewById(R.id.continue_tv);
        containerLayout = findViewById(R.id.container);
        continueText.setOnClickListener(this);
        containerLayout.setOnClickListener(this);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_tv:
                Analytics.trackEvent("AudioOccupiedPage", "Continue");
                ScreenRecorderApp.getInstance().setCutoutEnabled(true);
                finish();
                // finish only marks the activity as finishing, so it is still a usable context for
                // startRecording on the next line.
                StartRecordActivity.startRecording(this, 1);
                break;
            case R.id.container:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        FloatingService.syncRecordState();

        super.onDestroy();

    }
}
