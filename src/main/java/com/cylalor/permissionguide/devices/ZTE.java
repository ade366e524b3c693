/*
 * Offers auto-start and overlay guidance from key 1 of the "ZTE" config, each returned with
 * FLAG_ACTIVITY_NEW_TASK, and reports every device as supported. Protect guidance is not offered,
 * and a missing or unresolvable entry yields null.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;
import android.content.Intent;

import unnamed.GuideResult;

public class ZTE extends BrandGuide implements VendorGuide {
  public ZTE(Context c) {
    super(c, "ZTE");
  }

  @Override public GuideResult getAutoStartGuide(Context c) {
    GuideResult result = new GuideResult(2, brand);
    Intent intent = autoIntents.get(1);
    if (isLaunchable(c, intent)) {
      result.index = 1;
      result.intent = intent;
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return result;
    }
    return null;
  }

  @Override public GuideResult getProtectGuide(Context c) {
    return null;
  }

  @Override public GuideResult getOverlayGuide(Context c) {
    GuideResult result = new GuideResult(0, brand);
    Intent intent = overlayIntents.get(1);
    if (isLaunchable(c, intent)) {
      result.index = 1;
      result.intent = intent;
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return result;
    }
    return null;
  }

  @Override public boolean isSupportedDevice(Context c) {
    return true;
  }
}
