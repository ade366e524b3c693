/*
 * Fallback guide for brands with no vendor class. It passes an empty brand, so config loading is
 * skipped and its maps stay empty. It reports no support and returns null for every guide.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;

import unnamed.GuideResult;

public class Other extends BrandGuide implements VendorGuide {
  public Other(Context c) {
    super(c, "");
  }

  @Override public boolean isSupportedDevice(Context c) {
    return false;
  }

  @Override public GuideResult getAutoStartGuide(Context c) {
    return null;
  }

  @Override public GuideResult getProtectGuide(Context c) {
    return null;
  }

  @Override public GuideResult getOverlayGuide(Context c) {
    return null;
  }
}
