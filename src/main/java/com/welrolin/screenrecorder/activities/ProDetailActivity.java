/*
 * Shows the pro purchase screen, lets the user pick a plan and starts the matching billing flow.
 * initViews reads the entry page code and registers a PurchaseResultHandler with the
 * BillingManager singleton, and onDestroy removes it again. The plan selector reports choices to
 * onPlanChanged, which updates selectedProductId and the handler's product id. onBuyClicked then
 * launches a subscription or a one-time purchase for that id. On success, entry pages 1 and 2 get
 * a ValueEvent on the default EventBus before the screen closes.
 */
package com.welrolin.screenrecorder.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.iab.PurchaseResultHandler;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.screenrecorder.widget.PurchaseOptionsView;

import org.greenrobot.eventbus.EventBus;

import unnamed.Analytics;
import unnamed.ValueEvent;

public class ProDetailActivity extends AppActivity implements View.OnClickListener, PurchaseResultHandler.PurchaseSuccessListener, PurchaseOptionsView.PlanChangeListener {

    private View closeButton;
    private View restoreView;
    private TextView rtmpLiveTv;
    private ImageView purchaseBg;
    private ConstraintLayout purchaseContainer;
    private View oneMonthContainer;
    /**
     * Starts on the lifetime product, and this is the id the handler is built with. Only
     * onPlanChanged changes it.
     */
    private String selectedProductId = "com.welrolin.screenrecorder.removeads";
    private PurchaseOptionsView purchaseSelector;
    private int fromPage;
    private PurchaseResultHandler billingHelper;
    /**
     * A per-instance number from 0 to 999999, since Math.random() is below 1 and the cast
     * truncates. The same value goes to the PurchaseResultHandler and to every launch call in
     * onBuyClicked, so both sides use one id for this screen.
     */
    private final int randomId = (int) (Math.random() * 1000000);

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
     * context, so only that path sets the flag and goes through the safe starter.
     */
    public static void start(Context context, int fromPage) {
        Intent intent = new Intent(context, ProDetailActivity.class);
        intent.putExtra("FromPage", fromPage);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        }
    }

    /**
     * Maps the entry page code to an analytics source name. Codes 1 and 2 both give VideoCompress,
     * and 5 (the default) or any unlisted code gives SettingsRemoveAd. For example, fromPage 4
     * yields EditRemoveWatermark.
     */
    private String getSourceName() {
        String tr = "SettingsRemoveAd";

        if (this.fromPage == 1 || this.fromPage == 2) {
            tr = "VideoCompress";
        } else if (this.fromPage == 3) {
            tr = "Settings";
        } else if (this.fromPage == 4) {
            tr = "EditRemoveWatermark";
        } else if (this.fromPage == 6) {
            tr = "AddText";
        } else if (this.fromPage == 7) {
            tr = "RTMP";
        }

        return tr;
    }

    @Override
    public void initViews() {
        // This must run before the handler is built, because getSourceName reads fromPage. A
        // missing extra gives 5, which maps to SettingsRemoveAd.
        this.fromPage = this.getIntent().getIntExtra("FromPage", 5);
        this.billingHelper = new PurchaseResultHandler(this, selectedProductId, this.getSourceName(), randomId, this);
        // Paired with removePurchaseHandler in onDestroy. Without that call the singleton would
        // keep a reference to this activity's handler.
        BillingManager.getInstance().addPurchaseHandler(billingHelper);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void initData(@Nullable Bundle savedInstanceState) {
        DisplayUtils.setupStatusBar(this);
        DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.color_black));
        this.closeButton = this.findViewById(R.id.close_iv);
        this.restoreView = this.findViewById(R.id.restore_tv);
        this.purchaseBg = this.findViewById(R.id.purchase_bg);
        this.purchaseContainer = this.findViewById(R.id.purchase_container);
        this.oneMonthContainer = this.findViewById(R.id.one_month_container);
        this.rtmpLiveTv = this.findViewById(R.id.rtmp_live_tv);

        // The selector is built inside the container. Setting the listener is what routes plan
        // taps and the buy action back to onPlanChanged and onBuyClicked.
        this.purchaseSelector = new PurchaseOptionsView(this, this.purchaseContainer);
        this.purchaseSelector.setPlanListener(this);


        // The RTMP line is shown only when the live feature is enabled, and is removed from layout
        // otherwise.
        if (ScreenRecorderApp.getInstance().isLiveEnabled()) {
            this.rtmpLiveTv.setVisibility(View.VISIBLE);
            this.rtmpLiveTv.setText(this.getString(R.string.platform_live_stream, this.getString(R.string.rtmp)));
        } else {
            this.rtmpLiveTv.setVisibility(View.GONE);
        }
        MiscUtils.setImageResourceSafe(this.purchaseBg, R.drawable.ic_purchase_detail_bg);
        this.closeButton.setOnClickListener(this);
        this.restoreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.close_iv:
                Analytics.trackEvent("XRecorderPro", "Close");
                this.finish();
                break;
            case R.id.restore_tv:
                Analytics.trackEvent("XRecorderPro", "Restore");
                BillingManager.getInstance().restorePurchases();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackPageView("ProDetailPage");
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, @Nullable Intent data) {
        // BillingManager gets the first look at every activity result. Only results it does not
        // handle reach the default handling.
        boolean handled = BillingManager.getInstance().handleActivityResult(requestCode, responseCode, data);
        if (!handled) {
            super.onActivityResult(requestCode, responseCode, data);
        }
    }

    @Override
    public void onPurchaseSuccess() {

        // Only entry pages 1 and 2 get a ValueEvent carrying their page code. Every other origin
        // simply closes.
        if (this.fromPage == 2) {
            EventBus.getDefault().post(new ValueEvent(this.fromPage));
        } else if (fromPage == 1) {
            EventBus.getDefault().post(new ValueEvent(this.fromPage));
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BillingManager.getInstance().removePurchaseHandler(billingHelper);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pro_detail;
    }


    @Override
    public void onBuyClicked() {
        // Each of the three product ids picks a subscription or an in-app launch plus its
        // analytics label. The lifetime id is the only one-time purchase.
        switch (this.selectedProductId) {

            case "com.welrolin.screenrecorder.year":

                BillingManager.getInstance().launchSubscription(this, randomId, "com.welrolin.screenrecorder.year");
                Analytics.trackEvent("XRecorderPro", "YearlyBuy");

                break;
            case "com.welrolin.screenrecorder.removeads":

                BillingManager.getInstance().launchInAppPurchase(this, randomId, "com.welrolin.screenrecorder.removeads");
                Analytics.trackEvent("XRecorderPro", "LifetimeBuy");

                break;
            case "com.welrolin.screenrecorder.month":
                BillingManager.getInstance().launchSubscription(this, randomId, "com.welrolin.screenrecorder.month");
                Analytics.trackEvent("XRecorderPro", "MonthlyBuy");

                break;
        }
    }

    @Override
    public void onPlanChanged(int plan) {
        // Plan 1 is monthly, 2 is yearly and 3 is lifetime. Any other value keeps the current
        // selection, but it is still sent to the handler again.
        if (plan == 1) {
            this.selectedProductId = "com.welrolin.screenrecorder.month";
        } else if (plan == 2) {
            this.selectedProductId = "com.welrolin.screenrecorder.year";
        } else if (plan == 3) {
            this.selectedProductId = "com.welrolin.screenrecorder.removeads";
        }
        this.billingHelper.setProductId(this.selectedProductId);
    }
}
