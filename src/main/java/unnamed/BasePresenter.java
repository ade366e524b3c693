/*
 * Root presenter that stores the view, an event bus, a main-thread Handler and a Context wrapped
 * with the locale from the saved language code. The same objects are also exposed under a second
 * set of field names. Lifecycle callbacks only log under the subclass's getTag. onCreate routes a
 * non-null saved state to onRestoreInstanceState before subclasses continue their own onCreate. It
 * also maps error codes to hint strings and sets up banner ads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.InstashotContextWrapper;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.EventBusHelper;
import com.jalralin.utils.MediaUtils;
import com.cc.promote.BannerAdManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BasePresenter<V> {
    @NonNull protected V mView;
    @NonNull protected EventBusHelper mEventBus;
    @NonNull protected Handler mainHandler;
    @NonNull protected Context mContext;
    /** The same view, context and bus under the names most presenters use. */
    @NonNull protected V view;
    @NonNull protected Context appContext;
    @NonNull protected EventBusHelper eventBus;

    public BasePresenter(@NonNull V view) {
        this.mView = view;
        mEventBus = EventBusHelper.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());

        // Strings from mContext follow the app's chosen language rather than the system one,
        // because the context is wrapped with that locale.
        Context context = AppContext.get();
        Locale locale = MediaUtils.getLocaleFromCode(context,
                AppPreferences.getLanguageCode(context));
        mContext = InstashotContextWrapper.wrap(context, locale);
        this.view = view;
        appContext = mContext;
        eventBus = mEventBus;
    }

    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        Logger.log(getTag(), "savedInstanceState is null = " + (savedInstanceState == null));
        // Restore runs only on recreation, so subclasses that call super.onCreate first already
        // have their restored fields when they continue.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }
    public void onStart() {
        Logger.log(getTag(), "processStart");
    }

    public void onResume() {
        Logger.log(getTag(), "processResume");
    }

    public void onPause() {
        Logger.log(getTag(), "processPause");
    }

    public void onStop() {
        Logger.log(getTag(), "processStop");
    }

    public void onDestroy() {
        Logger.log(getTag(), "processDestroy");
    }

    public void onSaveInstanceState(Bundle out) {
        Logger.log(getTag(), "onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.log(getTag(), "onRestoreInstanceState");
    }

    protected String getErrorMessage(int errorCode) {
        // Code 12288 picks the image failure hint; every other code, including 0, falls back to
        // the video hint.
        if (errorCode == 12288) {
            return mContext.getString(R.string.open_image_failed_hint);
        } else {
            return mContext.getString(R.string.open_video_failed_hint);
        }
    }

    protected BannerAdManager showBannerAd(Activity activity, ViewGroup adContainer,
                                           final String adMopubId, final String eventCategory, final String eventLabel) {

        String adUnitId;
        // When the default ad unit preference is on, the fixed literal replaces the caller's id,
        // and that same chosen id is also put into the extras.
        if (AppPreferences.isDefaultAdUnitEnabled(mContext)) {
            adUnitId = "YOUR_AD_UNIT_ID";
        } else {
            adUnitId = adMopubId;
        }

        Map<String, Object> localExtras = new HashMap<>();
        // A 50 dp banner height is converted to pixels for the device's density.
        localExtras.put("adHeight", MediaUtils.dpToPx(mContext, 50f));
        localExtras.put("LayoutId", com.welrolin.screenrecorder.R.layout.native_banner_with_cta);
        localExtras.put("adLoadCover", false);
        localExtras.put("adMopubId", adUnitId);
        localExtras.put("adChoicePosition", 3);

        BannerAdManager bannerAdManager = new BannerAdManager();
        // The listener logs shows and reports clicks with the caller's category and label; the
        // manager is returned so the caller can keep it.
        bannerAdManager.showBanner(activity, adUnitId, localExtras, adContainer,
                new BannerAdListener() {
                    @Override
                    public void onAdShow() {
                        Logger.log("BasePresenter", "Banner ad show");
                    }

                    @Override
                    public void onAdClick() {
                        InAppAdEvents.logBannerAdClicked(eventCategory, eventLabel);
                    }
                });
        return bannerAdManager;
    }

    /**
     * Each lifecycle log line uses this tag.
     */
    public abstract String getTag();
}
