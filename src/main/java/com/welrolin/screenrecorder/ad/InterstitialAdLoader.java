/*
 * Loads one interstitial by trying ad sources in a configured order, with AdMob coded as 1 and
 * Facebook Audience Network as 2. Whenever a source fails or throws, it moves on to the next. The
 * order and ids come from Settings2 when the object is constructed, and loadNext polls the queue
 * so each source is tried at most once. A successful load notifies the listener and stamps the
 * time that isExpired checks. Running out of sources or closing the ad ends in destroy, which also
 * unregisters this loader from InterstitialAdSession, the class that creates and tracks it.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.Settings2;

import java.util.LinkedList;
import java.util.Queue;

public class InterstitialAdLoader {

    private InterstitialAd admobAd;
    private com.facebook.ads.InterstitialAd facebookAd;

    private InterstitialListener listener;
    /**
     * Source codes still to try; entries are removed as they are tried, so a loader never retries
     * a source.
     */
    private Queue<Integer> loadOrder;
    /**
     * Error from the most recent failed source, reported to the listener once no source is left.
     */
    private int lastErrorCode;
    private boolean destroyed;
    /**
     * Stays 0 until a load succeeds, which keeps isExpired false while loading is still in
     * progress.
     */
    private long lastLoadTime;

    @NonNull
    private String admobUnitId = "ca-app-pub-0000000000000000/0000000000";
    @NonNull
    private String facebookPlacementId = "YOUR_FAN_PLACEMENT_ID";

    InterstitialAdLoader() {
        // "splashOrder" is a comma list: "f,a" gives the queue [2, 1]. Tokens are matched exactly,
        // so unknown tokens, or tokens with spaces such as " a", are dropped.
        String orderStr = Settings2.getStringOrDefault("splashOrder", null);
        if (orderStr != null) {
            String[] split = orderStr.split(",");
            loadOrder = new LinkedList<>();
            for (String item : split) {
                if ("f".equals(item))//facebook
                    loadOrder.add(2);
                else if ("a".equals(item))
                    loadOrder.add(1);
            }
        }

        admobUnitId = Settings2.getStringOrDefault("splashAdmobID", admobUnitId);
        facebookPlacementId = Settings2.getStringOrDefault("splashFanID", facebookPlacementId);

        // A missing setting, or one with no recognised token, falls back to AdMob first and then
        // Facebook.
        if (loadOrder == null || loadOrder.isEmpty()) {
            loadOrder = new LinkedList<>();
            loadOrder.add(1);
            loadOrder.add(2);
        }
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        loadNext(context);
    }

    private void loadNext(Context context) {
        // poll removes the head; null means every queued source has been tried, or the queue was
        // cleared by destroy.
        Integer source = loadOrder.poll();
        if (source == null) {
            onLoadFailed(lastErrorCode);
        } else {
            if (source == 1) {//admob
                loadAdmob(context);
            } else if (source == 2) {//facebook
                loadFacebook(context);
            } else {
                // The constructor only ever queues 1 and 2; any other value is skipped.
                loadNext(context);
            }
        }
    }

    public void show() {
        // The show time is written to preferences before showing, whether or not an ad is loaded.
        PrefsUtils.putLong2("QUQA7jhq", System.currentTimeMillis());
        // At most one source is still held here, because a failed source is released before the
        // next one is tried and loading stops after the first success.
        if (admobAd != null && admobAd.isLoaded()) {
            admobAd.show();
        } else if (facebookAd != null && facebookAd.isAdLoaded()) {
            facebookAd.show();
        }
    }

    public void destroy() {
        // Setting this flag stops loadAdmob and loadFacebook from starting any further request.
        destroyed = true;
        listener = null;
        releaseAdmob();
        releaseFacebook();
        loadOrder.clear();
        // clearCurrent only drops the session's reference if it still points at this loader, so
        // destroying an old loader leaves a newer one in place.
        InterstitialAdSession.getInstance().clearCurrent(this);
    }

    public boolean isReady() {
        return (admobAd != null && admobAd.isLoaded()) || (facebookAd != null && facebookAd.isAdLoaded());
    }

    public boolean isExpired() {
        // 1800_000 ms is 30 minutes counted from the last successful load.
        return lastLoadTime > 0 && System.currentTimeMillis() - lastLoadTime > 1800_000;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    private void onLoadSucceeded() {
        lastLoadTime = System.currentTimeMillis();
        if (listener != null)
            listener.onAdReady();
    }

    private void onLoadFailed(int code) {
        // The listener hears the failure before destroy sets it to null.
        if (listener != null) {
            listener.onAdFailed(code);
        }
        destroy();
    }

    private void loadAdmob(Context context) {
        // No request is made without a context or after destroy.
        if (context == null || destroyed) return;

        try {
            admobAd = new InterstitialAd(context);
            admobAd.setAdUnitId(admobUnitId);
            admobAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Saved before moving on so that, if this was the last source, onLoadFailed
                    // reports this code.
                    lastErrorCode = errorCode;
                    super.onAdFailedToLoad(errorCode);
                    // Releasing first keeps isReady and show from seeing the failed AdMob object.
                    releaseAdmob();
                    loadNext(context);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    onLoadSucceeded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (listener != null)
                        listener.onAdShown();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null)
                        listener.onAdClosed();
                    // Closing ends this loader; another ad needs a new loader from
                    // InterstitialAdSession.
                    destroy();
                }
            });
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("0765332AB4257D15B953BF90AB709674")
                    .build();
            admobAd.loadAd(request);
        } catch (Exception e) {
            e.printStackTrace();
            // A throw while building or requesting counts as a failure of this source, and
            // lastErrorCode is left as it was.
            loadNext(context);
        }
    }

    private void loadFacebook(Context context) {
        if (context == null || destroyed) return;

        try {
            facebookAd = new com.facebook.ads.InterstitialAd(context, facebookPlacementId);
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if (listener != null)
                        listener.onAdShown();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (listener != null)
                        listener.onAdClosed();
                    destroy();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // -1024 marks a failure reported without an error object.
                    lastErrorCode = adError == null ? -1024 : adError.getErrorCode();
                    releaseFacebook();
                    loadNext(context);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    onLoadSucceeded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            facebookAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            loadNext(context);
        }
    }

    private void releaseAdmob() {
        if (admobAd != null) {
            // Detaching the listener keeps late callbacks from the dropped ad from reaching
            // loadNext or the listener.
            admobAd.setAdListener(null);
            admobAd = null;
        }
    }

    private void releaseFacebook() {
        if (facebookAd != null) {
            facebookAd.setAdListener(null);
            facebookAd.destroy();
            facebookAd = null;
        }
    }

    /**
     * onAdReady fires after a source loads, onAdFailed gets the last error once every source has
     * failed, and onAdShown and onAdClosed fire around display; both sources report through these
     * same four calls.
     */
    public interface InterstitialListener {
        void onAdReady();

        void onAdFailed(int errCode);

        void onAdShown();

        void onAdClosed();
    }
}
