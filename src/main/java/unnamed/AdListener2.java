package unnamed;

/**
 * Banner ad events passed on by BannerAdManager.
 */
public interface AdListener2 {
    /**
     * Called when BannerAdManager reports a shown banner; onAdClick is called for a tap.
     */
    void onAdShow();

    void onAdClick();
}
