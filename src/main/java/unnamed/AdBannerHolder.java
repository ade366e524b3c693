/*
 * Holds one process-wide MoPubView banner and a container reference, so the same ad view can move
 * between layouts. attachAdView takes the view from its current parent, empties the target
 * container, adds the view there and turns auto-refresh on.
 */
package unnamed;

import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;

public class AdBannerHolder {
  private static AdBannerHolder instance;

  private ViewGroup adContainer;
  private MoPubView adView;

  private AdBannerHolder() {
  }

  public static synchronized AdBannerHolder getInstance() {
    if (instance == null) {
      instance = new AdBannerHolder();
    }

    return instance;
  }

  public ViewGroup getAdContainer() {
    return adContainer;
  }

  public void setAdContainer(ViewGroup viewGroup) {
    adContainer = viewGroup;
  }

  public boolean hasAdView() {
    return adView != null;
  }

  public MoPubView getAdView() {
    return adView;
  }

  public void setAdView(MoPubView view) {
    adView = view;
  }

  public void attachAdView(ViewGroup viewGroup) {
    if (adView != null && viewGroup != null) {//show moPubView
      // A view can have only one parent, so its old parent is emptied first. This also drops any
      // other children that parent held.
      ViewGroup parent = (ViewGroup) adView.getParent();
      if (parent != null) {
        parent.removeAllViews();
      }

      viewGroup.removeAllViews();
      viewGroup.addView(adView);

      // refresh ad
      adView.setAutorefreshEnabled(true);
    }
  }
}
