/*
 * Supplies protect and overlay guidance from key 1 of the "Meizu" config and reports every device
 * as supported. Both intents get FLAG_ACTIVITY_NEW_TASK and a "packageName" extra naming this app.
 * Only the overlay result also carries a dedicated layout. Auto-start guidance is not offered.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;
import android.content.Intent;

import com.cylalor.permissionguide.R;

import unnamed.GuideResult;

public class Meizu extends BrandGuide implements VendorGuide {
  public Meizu(Context c) {
    super(c, "Meizu");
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
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(0);
      // The extra is set on the Intent stored in the map, so repeated calls overwrite the same
      // value rather than adding another.
      intent.putExtra("packageName", c.getPackageName());
      result.intent = intent;
      result.index = 1;
      return result;
    }
    return null;
  }

  @Override public GuideResult getOverlayGuide(Context c) {
    GuideResult result = new GuideResult(0, brand);
    Intent intent = overlayIntents.get(1);
    if (isLaunchable(c, intent)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(0);
      intent.putExtra("packageName", c.getPackageName());
      result.layoutId = R.layout.pg_dialog_pm_meizu_guide;
      result.intent = intent;
      result.index = 1;
      return result;
    }
    return null;
  }
}
