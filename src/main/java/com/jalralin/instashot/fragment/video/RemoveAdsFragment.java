/*
 * Shows the watermark removal choices and passes each tap to the presenter, which does the ad and
 * purchase work. The presenter calls back through CollageView methods that serve other roles here.
 * Visibility toggles the progress view, the name fills the buy label, refresh redraws the editor's
 * item view, and a purchase tells VideoEditActivity to update its ads state. Fragments are found
 * and removed by their class name used as a tag in the activity's manager.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.presenter.RemoveAdsPresenter;
import com.jalralin.mvp.view.CollageView;
import com.welrolin.screenrecorder.R;

/**
 * The panel a tap on the video editor's watermark opens: the watermark goes after a rewarded ad,
 * or with the Pro purchase (the Pro page).
 */
public class RemoveAdsFragment extends CommonMvpFragment<CollageView, RemoveAdsPresenter>
        implements CollageView, View.OnClickListener {
    private View progressView;
    private TextView buyTextView;

    @Override
    protected RemoveAdsPresenter createPresenter(@NonNull CollageView view) {
        return new RemoveAdsPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remove_ads;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progressView = view.findViewById(R.id.removeAdsProgress);
        buyTextView = view.findViewById(R.id.removeAdsBuyTextView);
        // The callbacks check progressView and buyTextView for null and skip their work while
        // these are not yet bound.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.removeAdsWatchAdLayout).setOnClickListener(this);
        buyTextView.setOnClickListener(this);
        view.findViewById(R.id.removeAdsCloseImageView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id picks the action; any other id does nothing.
        switch (v.getId()) {
            case R.id.removeAdsWatchAdLayout:
                presenter.showWatermarkAd(getActivity());
                break;
            case R.id.removeAdsBuyTextView:
                presenter.openProDetail(getActivity());
                break;
            case R.id.removeAdsCloseImageView:
                // Removal goes by tag, so it takes effect only if this panel was added with its
                // class name as tag.
                removeFragment(RemoveAdsFragment.class);
                break;
        }
    }

    @Override
    public void setCollageVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showCollageName(String name) {
        if (buyTextView != null) {
            // The name from the presenter becomes the format argument of remove_watermark_buy.
            buyTextView.setText(getString(R.string.remove_watermark_buy, name));
        }
    }

    @Override
    public void resetCollage() {
        setCollageVisible(false);
    }

    @Override
    public void refreshCollage() {
        FragmentActivity activity = getActivity();
        // item_view is looked up in the host activity, not in this panel, and postInvalidate asks
        // for a redraw from any thread.
        View itemView = activity == null ? null : activity.findViewById(R.id.item_view);
        if (itemView != null) {
            itemView.postInvalidate();
        }
    }

    @Override
    public void onProPurchased() {
        // The instanceof check is false when the panel is detached and getActivity is null, so the
        // call is skipped then too.
        if (getActivity() instanceof VideoEditActivity) {
            ((VideoEditActivity) getActivity()).updateAdsState();
        }
    }

    @Override
    public void removeFragment(Class<?> fragment) {
        Fragment f = findByClass(fragment);
        if (f != null) {
            // The fragment's own manager is the one holding it, and commitAllowingStateLoss lets
            // the removal go through after state is saved, where commit would throw.
            f.requireFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isFragmentVisible(Class<?> fragment) {
        Fragment f = findByClass(fragment);
        // A fragment that is found but hidden or not yet added counts as not visible.
        return f != null && f.isVisible();
    }

    private Fragment findByClass(Class<?> fragment) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // The tag is the class's full name; with no activity or no match, the result is null.
        return activity.getSupportFragmentManager().findFragmentByTag(fragment.getName());
    }
}
