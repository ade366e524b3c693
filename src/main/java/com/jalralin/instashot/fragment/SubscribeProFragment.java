/*
 * The Pro subscription page wires its subscribe, restore and back controls to
 * SubscribeProPresenter and exposes setters through which the presenter fills in the price,
 * discount, banner, subscribed mark and loading state. The views are looked up before
 * super.onViewCreated creates the presenter, so each setter's view is already in place by the time
 * the presenter exists.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.iab.BillingManager;

import unnamed.SubscribeProPresenter;
import unnamed.SubscribeProView;

/**
 * The Pro subscription page the store opens: the yearly price per month and its discount, a
 * subscribe button, and restore.
 */
public class SubscribeProFragment extends CommonMvpFragment<SubscribeProView, SubscribeProPresenter>
        implements SubscribeProView, View.OnClickListener {
    private TextView discountTextView;
    private TextView priceTextView;
    private TextView subscribeTextView;
    private View bannerView;
    private View subscribedView;
    private View progressView;

    @Override
    protected SubscribeProPresenter createPresenter(@NonNull SubscribeProView view) {
        return new SubscribeProPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscribe_pro;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        discountTextView = view.findViewById(R.id.proDiscountTextView);
        priceTextView = view.findViewById(R.id.proPriceTextView);
        subscribeTextView = view.findViewById(R.id.proSubscribeTextView);
        bannerView = view.findViewById(R.id.proBannerLayout);
        subscribedView = view.findViewById(R.id.proSubscribedTextView);
        progressView = view.findViewById(R.id.proProgress);
        // Runs CommonMvpFragment's setup, which creates the presenter and calls its onCreate; the
        // click listeners are attached only after this, once presenter is non-null.
        super.onViewCreated(view, savedInstanceState);
        subscribeTextView.setOnClickListener(this);
        view.findViewById(R.id.proRestoreTextView).setOnClickListener(this);
        view.findViewById(R.id.proBackImageView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.proSubscribeTextView:
                // Always buys the yearly plan, BillingManager.SKU_YEAR, passing the host activity
                // along.
                presenter.purchaseSubscription(getActivity(), BillingManager.SKU_YEAR);
                break;
            case R.id.proRestoreTextView:
                presenter.restorePurchase();
                break;
            case R.id.proBackImageView:
                // Closes this page: CommonMvpFragment.startFragment removes the fragment tagged
                // with this class's name, and does nothing if there is none or no activity.
                startFragment(SubscribeProFragment.class);
                break;
        }
    }

    @Override
    public void setProEnabled(boolean enabled) {
        subscribeTextView.setEnabled(enabled);
    }

    @Override
    public void setSubscribed(boolean isSubscribed) {
        subscribedView.setVisibility(isSubscribed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDiscountText(String content) {
        discountTextView.setText(content);
    }

    @Override
    public void setPriceText(String price) {
        // The price is the only argument to the pro_price_per_month format string.
        priceTextView.setText(getString(R.string.pro_price_per_month, price));
    }

    @Override
    public void setBannerResId(int visibility) {
        // Despite the method's name, the argument is a View visibility constant, applied straight
        // to the banner.
        bannerView.setVisibility(visibility);
    }

    @Override
    public void setPriceVisible(boolean visible) {
        priceTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismissLoading() {
        // This only hides the progress view; nothing in this class shows it again.
        progressView.setVisibility(View.GONE);
    }
}
