/*
 * Gives auto-start, protect and overlay guidance from the "Oppo" config on devices whose ROM
 * version property starts with "V3". Auto-start tries keys 1 then 2. Protect picks one key by API
 * level. Overlay is offered only below API 23.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.cylalor.permissionguide.utils.PermissionUtils;

import unnamed.GuideResult;

public class Oppo extends BrandGuide implements VendorGuide {
  public Oppo(Context c) {
    super(c, "Oppo");
  }

  @Override public boolean isSupportedDevice(Context c) {
    String romVersion = PermissionUtils.getSystemProperty("ro.build.version.opporom");
    if (romVersion.startsWith("V3")) {
      return true;
    }
    return false;
  }

  @Override public GuideResult getAutoStartGuide(Context c) {
    GuideResult result = new GuideResult(2, brand);

    Intent intent = autoIntents.get(1);
    if (isLaunchable(c, intent)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      result.intent = intent;
      result.index = 1;
      return result;
    }
    Intent intent2 = autoIntents.get(2);
    if (isLaunchable(c, intent2)) {
      intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      result.intent = intent2;
      result.index = 2;
      return result;
    }

    return null;
  }

  /**
   * One model string is excluded outright and gets null. From API 23 on, key 1 is used with a
   * "package:" data URI for this app; below API 23, key 2 is used. result.index is set before the
   * resolvability check, but the result is discarded when the chosen intent is missing or cannot
   * be resolved.
   */
  @Override public GuideResult getProtectGuide(Context c) {
    if(Build.MODEL.equalsIgnoreCase("OPPO R9tm")){
      return null;
  }
    GuideResult result = new GuideResult(1, brand);

    Intent intent = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      intent = protectIntents.get(1);
      if (intent != null) {
        intent.setData(Uri.fromParts("package", c.getPackageName(), null));
        result.index = 1;
      }
    } else {
      intent = protectIntents.get(2);
      if (intent != null) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        result.index = 2;
      }
    }
    // isLaunchable returns false for a null intent, so a missing key reaches the final null return
    // instead of throwing.
    if (isLaunchable(c, intent)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      result.intent = intent;
      return result;
    }

    return null;
  }

  @Override public GuideResult getOverlayGuide(Context c) {
    GuideResult result = new GuideResult(0, brand);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      Intent intent = overlayIntents.get(1);
      if (isLaunchable(c, intent)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        result.intent = intent;
        result.index = 1;
        return result;
      }
    }
    return null;
  }
}
