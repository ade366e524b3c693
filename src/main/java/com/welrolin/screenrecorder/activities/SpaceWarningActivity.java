/*
 * Shows a warning screen that closes when either the container or the OK view is tapped. The start
 * overloads can attach the path of a saved recording under the RecordSavedPath extra, and
 * initViews or onNewIntent reads it into savedPath. Every destroy sends two actions to
 * FloatingService, and a finishing destroy with a non-empty path also opens RecordResultActivity
 * for that recording.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.DisplayUtils;

public class SpaceWarningActivity extends AppActivity implements View.OnClickListener {

    private View container;
    private View okTv;
    /**
     * Path of the saved recording, or null when the screen was started without one.
     */
    private String savedPath;

    /**
     * A non-Activity context gets FLAG_ACTIVITY_NEW_TASK because it has no task of its own to
     * start into.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SpaceWarningActivity.class);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivityFromContext(context, intent);
        }
    }

    public static void start(Context context, String savedPath) {
        Intent intent = new Intent(context, SpaceWarningActivity.class);
        intent.putExtra("RecordSavedPath", savedPath);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivityFromContext(context, intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, and savedPath is replaced,
        // becoming null when the new intent carries no path.
        setIntent(intent);
        if (intent != null) {
            savedPath = intent.getStringExtra("RecordSavedPath");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_space_warning;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            savedPath = intent.getStringExtra("RecordSavedPath");
        }
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        DisplayUtils.setStatusBarColor(this, 0x22000000);
        container = findViewById(R.id.container);
        okTv = findViewById(R.id.ok_tv);
        container.setBackgroundDrawable(new ColorDrawable());
        // Taps on the container and on OK both just finish the screen.
        container.setOnClickListener(this);
        okTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
                finish();
                break;
            case R.id.ok_tv:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //通知Service
        FloatingService.startAction(this, "ACTION_NORMAL");
        FloatingService.startAction(this, "ACTION_SHOW_SCREEN_SHOT_VIEW");
        // isFinishing tells a real close apart from a destroy for recreation; only a real close
        // opens RecordResultActivity, and only when a path was passed in.
        if (isFinishing() && !TextUtils.isEmpty(savedPath)) {
            RecordResultActivity.start(this, savedPath, 1);
        }
    }
}
