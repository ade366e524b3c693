/*
 * Loads and shows one MoPub interstitial at a time and forwards its SDK callbacks to a caller's
 * listener, tagged with an AdNetwork value. InterstitialAdGate decides whether showing is allowed.
 * When an ad is shown, InterstitialAdConfig records the time and a show count, and the gate's ad
 * type is set to MOPUB unless it already names ADMOB or FAN. Call order is load, then show once
 * isInterstitialReady is true, then destroy. Only destroy clears the instance so that a new load
 * can take effect.
 */
package com.cc.promote;

import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Field;

import unnamed.InterstitialAdConfig;
import unnamed.InterstitialAdGate;
import unnamed.InterstitialAdListener;

public class InterstitialAdManager {
    /**
     * While this is non-null, loadInterstitial does nothing, so a new unit id or listener is
     * ignored until destroy runs.
     */
    private MoPubInterstitial interstitial;

    public void loadInterstitial(final Context context, String adUnitId, final InterstitialAdListener listener) {

        // A refusal from the gate only produces a failure callback with UNKNOW; the gate is
        // checked again before showing.
        if (!InterstitialAdGate.getInstance().canShow(context)) {
            if (listener != null) {
                listener.onAdFailed(AdNetwork.UNKNOW);
            }
        }

        if (interstitial == null) {
            try {
                interstitial = new MoPubInterstitial(context, adUnitId);
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        if (listener != null) {
                            listener.onAdLoaded(AdNetwork.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        if (listener != null) {
                            listener.onAdFailed(AdNetwork.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                        // Only ADMOB and FAN are kept. Any other value, including UNKNOW or null,
                        // is overwritten with MOPUB.
                        AdNetwork mAdNetwork = InterstitialAdGate.getInstance().getAdType();
                        if (mAdNetwork != AdNetwork.ADMOB && mAdNetwork != AdNetwork.FAN) {
                            InterstitialAdGate.getInstance().setAdType(AdNetwork.MOPUB);
                        }
                        // Being shown updates the stored time and count, but the caller's listener
                        // gets no call for this event.
                        InterstitialAdConfig.getInstance().saveLastShowTime(context);
                        InterstitialAdConfig.getInstance().recordShowCount(context);
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        if (listener != null) {
                            listener.onAdClicked(AdNetwork.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        if (listener != null) {
                            listener.onAdClosed(AdNetwork.MOPUB);
                        }
                    }
                });
                interstitial.load();
            } catch (Exception e) {
                e.printStackTrace();
                // Failures that happen outside the SDK callbacks are reported as UNKNOW rather
                // than MOPUB.
                if (listener != null) {
                    listener.onAdFailed(AdNetwork.UNKNOW);
                }
            } catch (Error error) {
                error.printStackTrace();
                if (listener != null) {
                    listener.onAdFailed(AdNetwork.UNKNOW);
                }
            }
        }
    }

    private void destroyInterstitial() {
        try {
            if (interstitial != null) {
                // clear the SDK's adapter reference before destroying
                try {
                    // The field is looked up by its private name. If it is absent or inaccessible,
                    // the exception is printed and destruction still goes on.
                    Field customEventInterstitialAdapter = interstitial.getClass().getDeclaredField("mCustomEventInterstitialAdapter");
                    customEventInterstitialAdapter.setAccessible(true);
                    customEventInterstitialAdapter.set(interstitial, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is detached before destroy so that no callback reaches the caller's
                // listener during teardown.
                interstitial.setInterstitialAdListener(null);
                interstitial.destroy();
                // Clearing the field is what lets the next loadInterstitial build a new
                // interstitial.
                interstitial = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns the SDK's show result only when an ad is ready and the gate allows it; every other
     * path, including a thrown exception or error, returns false.
     */
    public boolean showInterstitial(Context context) {
        try {
            if (interstitial != null && interstitial.isReady()) {
                if (InterstitialAdGate.getInstance().canShow(context)) {
                    return interstitial.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }

    /**
     * The gate is not consulted here, so this can return true while showInterstitial returns
     * false.
     */
    public boolean isInterstitialReady() {
        try {
            if (interstitial != null && interstitial.isReady()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }

    public void destroy() {
        destroyInterstitial();
    }

    public enum AdNetwork {
        ADMOB,
        MOPUB,
        FAN,
        UNKNOW
    }
}
