package com.welrolin.screenrecorder.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.FeedbackUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import unnamed.Analytics;
import unnamed.FaqFragment;

public class FAQActivity extends AppActivity implements View.OnClickListener {
    private View backView;
    private View feedbackView;
    private int selectedItem = -1;

    public static void launch(Context context) {
        Intent intent = new Intent(context, FAQActivity.class);
        context.startActivity(intent);
    }

    public static void launchWithItem(Context context, int selectedItem) {
        Intent intent = new Intent(context, FAQActivity.class);
        intent.putExtra("SelectedItem", selectedItem);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        selectedItem = getIntent().getIntExtra("SelectedItem", -1);
        backView = findViewById(R.id.back_iv);
        feedbackView = findViewById(R.id.feedback_tv);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty; without this check fragments would stack on each
        // rotation.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, FaqFragment.newInstance()).commit();
        }
        backView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.feedback_tv:
                Analytics.trackEvent("HelpPage", "Feedback");
                openFeedback();
                break;
        }

    }

    private void openFeedback() {
        FeedbackUtils.showFeedbackDialogSimple(this, null);
    }

    static final String PREF_NAME_CURRENT_FAQ_VERSION = "CurrentFaqVersion";

    /**
     * Returns 0, the same value needsFaqUpdate falls back to when nothing is stored yet.
     */
    public static int getDefaultFaqVersion() {
        return 0;
    }

    public static boolean needsFaqUpdate(Context context) {
        SharedPreferences prefs = PrefsUtils.getPreferences(context);
        // A missing key reads as 0, so this is true until markFaqRead stores 1; any other stored
        // value, including 0, also counts as needing an update.
        return prefs.getInt(PREF_NAME_CURRENT_FAQ_VERSION, 0) != 1;
    }

    public static void markFaqRead(Context context) {
        PrefsUtils.getPreferences(context).edit().putInt(PREF_NAME_CURRENT_FAQ_VERSION, 1).apply();
    }
}
