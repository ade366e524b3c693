/*
 * Base for fragments that show one native ad inside a container the subclass owns. The ad comes
 * from a subclass-supplied provider, as a loaded prefetch or a locally built promo view at view
 * creation, then as later ads pushed through a listener. Each ad is kept with its FrameLayout
 * params in an AdViewHolder, and the subclass places it by implementing refreshAdView, usually
 * through bindHolder. A destroyed flag, cleared on view creation and set by removeAd, makes
 * delayed loads and late callbacks do nothing; showing, listening and loading start only while not
 * purchased.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mopub.common.util.Views;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.ad.AdListener2;
import com.welrolin.screenrecorder.ad.OutputListAd;
import com.welrolin.screenrecorder.ad.OutputListAdProvider;
import com.welrolin.screenrecorder.ad.PromoAds;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.iab.BillingManager;

public abstract class NativeAdFragment extends BaseFragment {
    private boolean destroyed;
    /**
     * Initialized during construction, so a subclass's createAdManager runs before that subclass's
     * own fields are set and must not read them.
     */
    private final OutputListAdProvider adManager = createAdManager();
    private AdViewHolder adViewHolder;
    private final AdListener2<OutputListAd> adListener = new AdListener2<OutputListAd>() {
        @Override
        public void onAdReady(OutputListAd event) {
            // Ignores callbacks after removeAd; once its view is taken, the ad is detached from
            // the provider.
            if (destroyed || event == null) {
                return;
            }
            showAdView(event.getAdView(), event.isInvalidated());
            adManager.detachAd(event);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Cleared on each new view, re-enabling loads that an earlier removeAd blocked.
        destroyed = false;
        if (!BillingManager.getInstance().getState().isPurchased()) {
            showAd();
            adManager.addListener(adListener);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeAd();
    }

    /**
     * Sets destroyed, so delayed loads and late callbacks are ignored from then on. The flag is
     * cleared again when the view is recreated.
     */
    private void removeAd() {
        adManager.removeListener(adListener);
        if (adViewHolder != null) {
            AdViewInfo mp = adViewHolder.container;
            if (mp != null) {
                Views.removeFromParent(mp.view);
            }
        }
        adViewHolder = null;
        destroyed = true;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (!BillingManager.getInstance().getState().isPurchased()) {
            loadAd();
        }else{
            // Purchased with an ad still held: removeAd nulls the holder, so refreshAdView then
            // binds null and bindHolder empties the subclass container.
            if (adViewHolder != null) {
                removeAd();
                refreshAdView();
            }
        }
    }

    protected abstract void refreshAdView();

    protected abstract OutputListAdProvider createAdManager();

    private void loadAd() {
        if (destroyed) {
            return;
        }
        // Without an initialized SDK, the load is deferred once by 1000 ms and then runs without
        // checking initialization again.
        if (!adManager.isSdkInitialized()) {
            ScreenRecorderApp.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked because the view may have been destroyed during the delay.
                    if (destroyed) {
                        return;
                    }
                    adManager.load();
                }
            }, 1000);
        } else {
            adManager.load();
        }
    }

    private void showAd() {
        // A prefetch is used only if already loaded; its view is taken and the ad detached from
        // the provider.
        OutputListAd prefetch = (OutputListAd) adManager.getAd();
        View adView = null;
        if (prefetch != null && prefetch.isLoaded()) {
            adView = prefetch.getAdView();
            adManager.detachAd(prefetch);
        }
        // With no usable prefetch, a promo view from output_list_ad is used; if that is null too,
        // nothing is shown.
        if (adView == null) {
            Context context = ScreenRecorderApp.getAppContext();
            adView = PromoAds.createView(context, R.layout.output_list_ad);
            if (adView != null) {
                showAdPair(OutputListAd.buildWrapper(adView));
            }
        } else {
            showAdView(adView, prefetch.isInvalidated());
        }
    }

    private void showAdPair(Pair<? extends View, FrameLayout.LayoutParams> pair) {
        showAdView(pair.first, pair.second);
    }

    private void showAdView(final View view, FrameLayout.LayoutParams params) {
        // Holder and FrameLayout are made once per view lifetime; later ads replace only its
        // container info.
        if (adViewHolder == null) {
            adViewHolder = new AdViewHolder(view.getContext());
        }
        adViewHolder.container = new AdViewInfo(view, params);
        refreshAdView();
    }

    protected AdViewHolder getAdViewHolder() {
        return adViewHolder;
    }

    protected static void bindHolder(@NonNull ViewGroup root, AdViewHolder adViewHolder) {
        AdViewInfo mp = adViewHolder == null ? null : adViewHolder.container;
        // A null holder, view or params clears the root, so binding a null holder empties the
        // slot.
        if (mp == null || mp.view == null || mp.params == null) {
            root.removeAllViews();
            return;
        }

        // The view is moved only when root is not already its parent; binding the same view to the
        // same root changes nothing.
        if (mp.view.getParent() != root) {
            Views.removeFromParent(mp.view);
            root.removeAllViews();
            root.addView(mp.view, mp.params);
            return;
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private AdViewInfo container;

        private AdViewHolder(Context context) {
            // itemView is a new FrameLayout, and bind() places the ad inside it.
            super(new FrameLayout(context));
        }

        public void bind() {
            bindHolder((ViewGroup) itemView, this);
        }
    }

    /**
     * Pairs an ad view with the layout params it is added with.
     */
    private static class AdViewInfo {
        private final View view;
        private final FrameLayout.LayoutParams params;

        private AdViewInfo(View view, FrameLayout.LayoutParams params) {
            this.view = view;
            this.params = params;
        }
    }
}
