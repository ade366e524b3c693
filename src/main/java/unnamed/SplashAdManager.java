/*
 * Keeps one interstitial ad for splash use and gates showing it by a minimum interval stored in
 * shared preferences. loadAd creates the ad once. When the ad closes, the manager is released and
 * a fresh one loads again; a failure only releases it. tryShowAd and canShowAd both check the
 * interval first, and only tryShowAd records the show time. The interval, stop time and show flags
 * come lazily from the splashAd object of the splash config JSON, with defaults of five minutes
 * and 3500 ms.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cc.promote.InterstitialAdManager;
import com.cc.promote.utils.EventLogger;

import org.json.JSONObject;

public class SplashAdManager {
    private static SplashAdManager instance;
    private InterstitialAdManager splashAd;

    /**
     * showInterval and stopTime use 0 to mean not yet loaded, and the two flags use -1.
     */
    private int showInterval = 0;
    private int stopTime = 0;
    private int showAd = -1;
    private int showSplash = -1;

    public static synchronized SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    /**
     * Does nothing while an ad is held, so only one load runs until release clears it.
     */
    public synchronized void loadAd(final Activity activity, final String pid) {
        if (splashAd != null)
            return;
        splashAd = new InterstitialAdManager();
        splashAd.loadInterstitial(activity, pid, new InterstitialAdListener() {
            @Override
            public void onAdLoaded(InterstitialAdManager.AdNetwork adNetwork) {
                Log.e("Ads", "onInterstitialAdLoad");
                EventLogger.getInstance().log(activity, "SplashM - onInterstitialAdLoad");
            }

            @Override
            public void onAdClicked(InterstitialAdManager.AdNetwork adNetwork) {
                Log.e("Ads", "onInterstitialAdClicked");
                EventLogger.getInstance().log(activity, "SplashM - onInterstitialAdClicked");

            }

            @Override
            public void onAdClosed(InterstitialAdManager.AdNetwork adNetwork) {
                // release also clears the singleton, so getInstance below returns a new manager,
                // and that manager loads the next ad.
                try {
                    // 关闭当前广告
                    release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 创建新的广告
                SplashAdManager.getInstance().loadAd(activity, pid);
                Log.e("Ads", "onInterstitialAdClosed");
                EventLogger.getInstance().log(activity, "SplashM - onInterstitialAdClosed");

            }

            @Override
            public void onAdFailed(InterstitialAdManager.AdNetwork adNetwork) {
                Log.e("Ads", "onInterstitialAdFailed");
                EventLogger.getInstance().log(activity, "SplashM - onInterstitialAdFailed");
                try {
                    // 关闭当前广告
                    release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean tryShowAd(Context context) {
        // Inside the interval no ad is shown, for example 2 minutes after the last show with the
        // default of 5.
        if (System.currentTimeMillis() - getLastShowTime(context) < getShowInterval(context))
            return false;
        if (splashAd != null)
            if (splashAd.showInterstitial(context)) {
                saveLastShowTime(context);
                return true;
            }
        return false;
    }

    public boolean canShowAd(Context context) {
        if (System.currentTimeMillis() - getLastShowTime(context) < getShowInterval(context))
            return false;
        if (splashAd != null)
            return splashAd.isInterstitialReady();
        return false;
    }

    /**
     * Also clears the singleton, so cached config is dropped and the next getInstance builds a
     * fresh manager.
     */
    public synchronized void release() {
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
        instance = null;
    }

    private long getLastShowTime(Context context) {
        return RegionUtils.getPrefs(context).getLong("last_splash_ad_show_time", 0);
    }

    private void saveLastShowTime(Context context) {
        RegionUtils.getPrefs(context).edit().putLong("last_splash_ad_show_time", System.currentTimeMillis()).apply();
    }

    /**
     * Returns the splashAd object as a string, or an empty string when the config is empty or
     * lacks that object. Parsing an empty string then throws in the callers, which leaves their
     * defaults in place.
     */
    private String getSplashConfig(Context context) {
        String s = RegionUtils.getSplashConfigJson(context);
        if (!s.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                return jsonObject.getJSONObject("splashAd").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public int getShowInterval(Context context) {
        if (showInterval == 0) {
            try {
                // Defaults are set before parsing, so a missing or invalid config still yields 5
                // minutes and 3500 ms, while showAd and showSplash stay -1. A configured interval
                // of 0 makes this block run on every call.
                showInterval = 5 * 60 * 1000;
                stopTime = 3500;
                String s = getSplashConfig(context);
                JSONObject jsonObject = new JSONObject(s);
                showInterval = jsonObject.optInt("show_interval", 5 * 60 * 1000);
                stopTime = jsonObject.optInt("splash_stop_time", 3500);
                showAd = jsonObject.optInt("show_ad", 0);
                showSplash = jsonObject.optInt("show_splash", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showInterval;
    }

    public int getStopTime(Context context) {
        if (stopTime == 0)
            loadConfig(context);
        return stopTime;
    }

    public boolean shouldShowAd(Context context) {
        if (showAd == -1)
            loadConfig(context);
        // Only an explicit show_ad of 1 disables the ad; a missing key or an unreadable config
        // yields true.
        return showAd != 1;
    }

    public boolean shouldShowSplash(Context context) {
        if (showSplash == -1)
            loadConfig(context);
        return showSplash != 1;
    }

    /**
     * Uses the same parsing as getShowInterval: defaults first, then overrides from the config.
     */
    private void loadConfig(Context context) {
        try {
            showInterval = 5 * 60 * 1000;
            stopTime = 3500;
            String s = getSplashConfig(context);
            JSONObject jsonObject = new JSONObject(s);
            showInterval = jsonObject.optInt("show_interval", 5 * 60 * 1000);
            stopTime = jsonObject.optInt("splash_stop_time", 3500);
            showAd = jsonObject.optInt("show_ad", 0);
            showSplash = jsonObject.optInt("show_splash", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
