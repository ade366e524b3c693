/*
 * Offers auto-start and protect guidance from the "Lenovo" config when the home package is one of
 * two listed names. Auto-start tries keys 1 then 2, and protect uses only key 1. Overlay guidance
 * is not offered. Each returned intent gets FLAG_ACTIVITY_NEW_TASK.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;
import android.content.Intent;

import com.cylalor.permissionguide.utils.PermissionUtils;

import unnamed.GuideResult;

public class Lenovo extends BrandGuide implements VendorGuide {
  public Lenovo(Context c) {
    super(c, "Lenovo");
  }

  /**
   * Matching is exact, so any other default home app makes the device unsupported, even when the
   * config loaded.
   */
  @Override
  public boolean isSupportedDevice(Context c) {
    String homePackage = PermissionUtils.getHomePackageName(c);
    if (homePackage.equals("com.lenovo.launcher")
        || homePackage.equals("com.lenovo.security")) {
      return true;
    }
    return false;
  }

  /**
   * Returns null when neither key resolves, including when the config had no "auto" section.
   */
  @Override
  public GuideResult getAutoStartGuide(Context c) {
    GuideResult result = new GuideResult(2, brand);
    Intent intent = autoIntents.get(1);
    if (isLaunchable(c, intent)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      result.intent = intent;
      result.index = 1;
      return result;
    }
    Intent intent1 = autoIntents.get(2);
    if (isLaunchable(c, intent1)) {
      intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      result.intent = intent1;
      result.index = 2;
      return result;
    }
    return null;
  }

  @Override
  public GuideResult getProtectGuide(Context c) {
    GuideResult result = new GuideResult(1, brand);
    Intent intent = protectIntents.get(1);
    if (isLaunchable(c, intent)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      result.intent = intent;
      result.index = 1;
      return result;
    }
    return null;
  }

  @Override
  public GuideResult getOverlayGuide(Context c) {
    return null;
  }
}
