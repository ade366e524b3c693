/*
 * Shows a YouTube live-streaming help screen. It has a back button and two buttons that open
 * YouTube live dashboard pages in LiveWebViewActivity. It also has an address hint that switches
 * between two TextViews. onCreate builds both hint texts up front. Each text carries a clickable
 * span that hides its own view and shows the other one, so the user toggles between a short prompt
 * and a version that also shows the dashboard URL.
 */
package com.welrolin.screenrecorder.live.youtube.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.live.sdk.screen.LiveWebViewActivity;
import com.welrolin.videoglitch.application.AppActivity;

public class LiveHelpYouTubeActivity extends AppActivity implements View.OnClickListener {

    private View backView, visitLiveWebView, visitDashboardView;
    private TextView neverStreamTextView, addressCollapseTextView, addressExpandTextView;

    /**
     * Uses the given context directly. A non-Activity context would need FLAG_ACTIVITY_NEW_TASK,
     * which is not added here.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, LiveHelpYouTubeActivity.class));
    }

    /**
     * Lint is suppressed because the answer string is formatted with the app name as an argument.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_help_you_tube);
        backView = findViewById(R.id.back_iv);
        neverStreamTextView = findViewById(R.id.never_stream_tv);
        visitLiveWebView = findViewById(R.id.visit_live_web_tv);
        addressCollapseTextView = findViewById(R.id.visit_dashboard_address_collapse_tv);
        addressExpandTextView = findViewById(R.id.visit_dashboard_address_expand_tv);
        visitDashboardView = findViewById(R.id.visit_dashboard_tv);

        backView.setOnClickListener(this);
        visitLiveWebView.setOnClickListener(this);
        visitDashboardView.setOnClickListener(this);

        neverStreamTextView.setText(getString(R.string.never_stream_on_youtube_answer, getString(R.string.app_name)));
        // Both hint texts are built now, so toggling later only changes visibility and never
        // rebuilds spans.
        setupCollapsedAddress();
        setupExpandedAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
            case R.id.visit_live_web_tv:
                // Both dashboard links open inside the app's web view activity rather than an
                // external browser.
                LiveWebViewActivity.start(this, "https://www.youtube.com/live_dashboard_splash");
                break;
            case R.id.visit_dashboard_tv:
                LiveWebViewActivity.start(this, "https://www.youtube.com/live_dashboard");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the short hint: plain lead-in text followed by an orange, underlined, clickable part
     * that opens the expanded view.
     */
    private void setupCollapsedAddress(){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String first = getString(R.string.visit_youtube_dashboard) + " ";
        String second = getString(R.string.check_address);
        // first always holds at least its trailing space, so in practice only an empty
        // check_address string triggers this early return and leaves the view's text unset.
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            return;
        }
        // The styled range starts right after the lead-in and its space. For example, a
        // 6-character first and a 5-character second give the range 6 to 11.
        int secondStart = first.length();
        int secondEnd = secondStart + second.length();

        spannableStringBuilder.append(first);
        spannableStringBuilder.append(second);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_FD7725));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ClickableSpan clickableSpan = new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                addressCollapseTextView.setVisibility(View.GONE);
                addressExpandTextView.setVisibility(View.VISIBLE);
            }
        };

        // All three spans cover the same range, so the colored, underlined text is exactly the
        // part that responds to taps.
        spannableStringBuilder.setSpan(foregroundColorSpan, secondStart, secondEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(underlineSpan, secondStart, secondEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan, secondStart, secondEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

        addressCollapseTextView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        addressCollapseTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupExpandedAddress(){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String first = getString(R.string.visit_youtube_dashboard) + " ";
        // The trailing space here falls inside the clickable range, unlike in the short hint.
        String second = getString(R.string.check_address) + " ";
        String third = "(https://www.youtube.com/live_dashboard)";

        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            return;
        }
        // Ranges are laid end to end. If first has length 6 and second has length 6, second spans
        // 6 to 12, and the URL starts at 12.
        int firstStart = 0;
        int firstEnd = firstStart + first.length(); //first
        int secondStart = firstEnd;
        int secondEnd = secondStart + second.length();  //second
        int thirdStart = secondEnd;
        int thirdEnd = thirdStart + third.length();

        spannableStringBuilder.append(first);
        spannableStringBuilder.append(second);
        spannableStringBuilder.append(third);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_FD7725));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Does the reverse of the short hint's click, so each tap switches to the other view.
        ClickableSpan clickableSpan = new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                addressCollapseTextView.setVisibility(View.VISIBLE);
                addressExpandTextView.setVisibility(View.GONE);
            }
        };

        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.color_5BB7FF));

        spannableStringBuilder.setSpan(foregroundColorSpan, secondStart, secondEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(underlineSpan, secondStart, secondEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan, secondStart, secondEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

        //url
        spannableStringBuilder.setSpan(foregroundColorSpan2, thirdStart, thirdEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

        addressExpandTextView.setText(spannableStringBuilder);
        // Needed so the "check address" span in this text can collapse the hint again.
        addressExpandTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
