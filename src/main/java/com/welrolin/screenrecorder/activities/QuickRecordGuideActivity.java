/*
 * Shows a dialog-style guide before quick recording. When the guide is destroyed, it marks itself
 * as shown and starts the action it was opened for. The action type comes from the intent (default
 * 1) and decides that follow-up in onDestroy. Type 4 starts a live-stream screen chosen by the
 * app's getBitrate value, and every other type goes to StartRecordActivity.startRecording.
 * setupViews sizes the window and binds the views, and it runs again after a configuration change
 * because the layout is inflated anew.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.sdk.screen.StartRTMPLiveScreenActivity;
import com.welrolin.screenrecorder.live.sdk.screen.StartYouTubeLiveScreenActivity;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import unnamed.Analytics;

public class QuickRecordGuideActivity extends AppActivity implements View.OnClickListener {

    private View cardView;
    private TextView okTv;
    private TextView desc2Tv;
    private FrameLayout containerLayout;
    private int actionType;
    private TextView permissionInfoTv;

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so only that path sets it.
     */
    public static void start(Context context, int actionType) {
        Intent intent = new Intent(context, QuickRecordGuideActivity.class);
        intent.putExtra("StartRecordActivityActionType", actionType);
        if (context instanceof Activity) {

            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        DisplayUtils.setupDialogWindow(this);
        this.actionType = this.getIntent().getIntExtra("StartRecordActivityActionType", 1);
        this.setupViews();
    }

    private void setupViews() {

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window is 312 dp wide on Android 10 (Q) and above, and 297 dp on older versions.
        layoutParams.width = DisplayUtils.dpToPx(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 312.0F : 297.0F);
        getWindow().setAttributes(layoutParams);

        this.containerLayout = this.findViewById(R.id.container);
        this.cardView = this.findViewById(R.id.cardView);
        this.okTv = this.findViewById(R.id.ok_tv);
        this.permissionInfoTv = this.findViewById(R.id.permission_info_tv);
        this.desc2Tv = this.findViewById(R.id.desc2_tv);

        this.containerLayout.setOnClickListener(this);
        this.okTv.setOnClickListener(this);
        // permissionInfoTv may be absent from the layout. The check guards both texts, so desc2Tv
        // is filled only when permissionInfoTv exists.
        if (this.permissionInfoTv != null) {
            this.permissionInfoTv.setText(this.getString(R.string.quick_record_guide_over10_title, this.getString(R.string.app_name)));
            this.desc2Tv.setText(this.getString(R.string.quick_record_guide_over10_desc2, this.getString(R.string.app_name)));
        }
        // For action type 2, an open brush window is closed before the guide shows.
        if (this.actionType == 2 && ScreenRecorderApp.getInstance().getBrushWindow() != null) {
            ScreenRecorderApp.getInstance().getBrushWindow().close();
        }
    }


    @Override
    public void onClick(View view) {
        // A tap on the outer container or on OK both count as acknowledging the guide and close
        // it.
        if (view.getId() == R.id.container || view.getId() == R.id.ok_tv) {

            Analytics.trackEvent("QuickRecordGuidePage", "Ok");
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-inflating replaces every view, so setupViews must bind them and set the listeners
        // again. The old references would otherwise point at detached views.
        this.setContentView(getLayoutId());
        this.setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackEvent("QuickRecordGuidePage", "Window");
    }

    @Override
    protected void onDestroy() {

        // The flag is written on every destroy, however the guide was closed.
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("HaveShowQuickRecordGuide", true).apply();
        // For type 4, getBitrate value 1 opens RTMP live and 2 opens YouTube live, and any other
        // value starts nothing. The follow-up is started before super.onDestroy.
        if (this.actionType == 4) {
            int type = ScreenRecorderApp.getInstance().getBitrate();
            if (type == 1) {
                StartRTMPLiveScreenActivity.start(this, 0, null);
            } else if (type == 2) {
                StartYouTubeLiveScreenActivity.start(this, "FromQuickGuidePage");
            }
        } else {
            StartRecordActivity.startRecording(this, this.actionType);
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_quick_record_guide;
    }

}
