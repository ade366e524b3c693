/*
 * Implementers receive the load, click, close and failure of one interstitial, each with the
 * network that served it.
 */
package unnamed;

import com.cc.promote.InterstitialAdManager;

/**
 * Callbacks for one interstitial load, each told which network served it.
 */
public interface InterstitialAdListener {
    public void onAdLoaded(InterstitialAdManager.AdNetwork adNetwork);

    public void onAdClicked(InterstitialAdManager.AdNetwork adNetwork);

    public void onAdClosed(InterstitialAdManager.AdNetwork adNetwork);

    public void onAdFailed(InterstitialAdManager.AdNetwork adNetwork);
}
