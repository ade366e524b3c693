/*
 * Callbacks fired when a banner is shown and when it is clicked.
 */
package unnamed;

/**
 * Banner ad events passed on by BannerAdManager.
 */
public interface BannerAdListener {
    void onAdShow();

    void onAdClick();
}
