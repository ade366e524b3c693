/*
 * Reports every device as supported and offers only protect guidance, from key 1 of the "Sony"
 * config. A resolvable entry is returned with FLAG_ACTIVITY_NEW_TASK, the common guide layout and
 * the "battery_sony" tag; otherwise the method returns null.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;
import android.content.Intent;

import com.cylalor.permissionguide.R;

import unnamed.GuideResult;

public class Sony extends BrandGuide implements VendorGuide {

  public Sony(Context c) {
    super(c, "Sony");
  }

  @Override public boolean isSupportedDevice(Context c) {
    return true;
  }

  @Override public GuideResult getAutoStartGuide(Context c) {
    return null;
  }

  @Override public GuideResult getProtectGuide(Context c) {
    GuideResult result = new GuideResult(1, brand);

    Intent intent = protectIntents.get(1);
    if (isLaunchable(c, intent)) {
      result.layoutId = R.layout.pg_samsung_guide_common;
      result.tag = "battery_sony";
      result.index = 1;
      result.intent = intent;
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return result;
    }

    return null;
  }

  @Override public GuideResult getOverlayGuide(Context c) {
    return null;
  }
}
