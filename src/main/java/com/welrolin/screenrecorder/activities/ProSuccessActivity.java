/*
 * Shows the confirmation screen after a purchase, with a restore action and a link to the Play
 * Store subscription page. initData looks up the views, fills in the texts and sets click
 * listeners. initViews then appends an underlined clickable span to manageMemberTv; tapping it
 * calls openSubscriptions. The close view finishes the screen, and the restore view asks the
 * BillingManager singleton to restore purchases.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.MiscUtils;

public class ProSuccessActivity extends AppActivity implements View.OnClickListener {

    private View closeIv;
    private View restoreTv;
    private ImageView purchaseBg;
    private TextView rtmpLiveTv;
    private TextView successTipTv;
    private TextView manageMemberTv;

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so only that path sets it and uses the
     * safe starter.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ProSuccessActivity.class);

        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        }
    }

    @Override
    public void initViews() {
        // Runs after initData, which looks up manageMemberTv.
        this.setupManageMemberLink();
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

        DisplayUtils.setupStatusBar(this);
        DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.color_black));
        this.closeIv = this.findViewById(R.id.close_iv);
        this.restoreTv = this.findViewById(R.id.restore_tv);
        this.purchaseBg = this.findViewById(R.id.purchase_bg);
        this.successTipTv = this.findViewById(R.id.success_tip);
        this.rtmpLiveTv = this.findViewById(R.id.rtmp_live_tv);
        this.manageMemberTv = this.findViewById(R.id.manage_member_tv);

        // The RTMP line is visible only when the live feature is enabled.
        if (ScreenRecorderApp.getInstance().isLiveEnabled()) {
            this.rtmpLiveTv.setVisibility(View.VISIBLE);
            this.rtmpLiveTv.setText(this.getString(R.string.platform_live_stream, this.getString(R.string.rtmp)));
        } else {
            this.rtmpLiveTv.setVisibility(View.GONE);
        }
        // The success tip is a format string filled with the app name.
        this.successTipTv.setText(this.getString(R.string.pro_success_tip, this.getString(R.string.app_name)));
        MiscUtils.setImageResourceSafe(this.purchaseBg, R.drawable.ic_purchase_detail_bg);
        this.closeIv.setOnClickListener(this);
        this.restoreTv.setOnClickListener(this);
        this.manageMemberTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.close_iv:
                this.finish();
                break;
            case R.id.restore_tv:
                BillingManager.getInstance().restorePurchases();
                break;
            // Nothing happens here. Tapping the link text is handled by the clickable span from
            // setupManageMemberLink, which LinkMovementMethod dispatches.
            case R.id.manage_member_tv:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pro_success;
    }

    /**
     * The span covers the whole string from 0 to its length, so a tap anywhere on the appended
     * text triggers it. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
     * The text is appended, not set, so any existing text in the view stays in front of it.
     */
    private void setupManageMemberLink() {
        String manage = this.getString(R.string.pro_manage_member);
        SpannableString spannableString = new SpannableString(manage);

        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (ds == null) {
                    return;
                }
                // Replaces the default link styling with a fixed ARGB color plus an underline.
                ds.setColor(Color.parseColor("#80FFFFFF"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                openSubscriptions();
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        manageMemberTv.append(spannableString);
        // Without LinkMovementMethod a ClickableSpan receives no taps. The transparent highlight
        // color hides the selection flash on tap.
        manageMemberTv.setMovementMethod(LinkMovementMethod.getInstance());
        manageMemberTv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Any failure to start the viewer, such as no app handling the URI, is printed and ignored, so
     * the screen stays open.
     */
    private void openSubscriptions() {

        try {
            Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
