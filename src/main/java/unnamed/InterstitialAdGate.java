/*
 * Answers whether an interstitial may be shown now by combining the daily cap and minimum gap from
 * InterstitialAdConfig with the stored last show time. It also holds the ad network that callers
 * last set.
 */
package unnamed;

import android.content.Context;

import com.cc.promote.InterstitialAdManager;

public class InterstitialAdGate {
    private static InterstitialAdGate instance;
    private InterstitialAdManager.AdNetwork adType = InterstitialAdManager.AdNetwork.UNKNOW;

    private InterstitialAdGate() {
    }

    public static synchronized InterstitialAdGate getInstance() {
        if (instance == null) {
            instance = new InterstitialAdGate();
        }
        return instance;
    }

    public boolean canShow(Context context) {
        // The config gap is in minutes, so 5 becomes 300000 ms. With no config, a cap of
        // Integer.MAX_VALUE and a gap of 0 make this method always return true.
        long updateInterval = InterstitialAdConfig.getInstance().getUpdateInterval(context) * 60 * 1000;
        int adCount = InterstitialAdConfig.getInstance().getAdCount(context);
        int showCount = InterstitialAdConfig.getInstance().getShowCount(context);
        if (showCount >= adCount) {
            return false;
        } else {
            return System.currentTimeMillis() - InterstitialAdConfig.getInstance().getLastShowTime(context) >= updateInterval;
        }
    }

    public InterstitialAdManager.AdNetwork getAdType() {
        return adType;
    }

    public void setAdType(InterstitialAdManager.AdNetwork adType) {
        this.adType = adType;
    }
}
