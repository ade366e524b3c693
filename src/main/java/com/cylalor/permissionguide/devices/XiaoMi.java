/*
 * Reports every device as supported and builds guidance from the "XiaoMi" config. Auto-start and
 * protect use key 1 only, while overlay tries keys 1 to 3 in order. Each returned intent gets
 * FLAG_ACTIVITY_NEW_TASK plus this app's package details, passed as extras or as a data URI.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cylalor.permissionguide.R;

import unnamed.GuideResult;

public class XiaoMi extends BrandGuide implements VendorGuide {
  public XiaoMi(Context c) {
    super(c, "XiaoMi");
  }

  @Override public boolean isSupportedDevice(Context c) {
    return true;
  }

  @Override public GuideResult getAutoStartGuide(Context c) {
    GuideResult result = new GuideResult(2, brand);

    Intent intent = autoIntents.get(1);
    if (isLaunchable(c, intent)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      result.index = 1;
      result.intent = intent;
      return result;
    }

    return null;
  }

  /**
   * The package name goes under both "packageName" and "package_name", and the app label from the
   * package manager goes under "package_label".
   */
  @Override public GuideResult getProtectGuide(Context c) {
    GuideResult result = new GuideResult(1, brand);

    Intent intent = protectIntents.get(1);
    if (isLaunchable(c, intent)) {
      intent.putExtra("packageName", c.getPackageName());
      intent.putExtra("package_name", c.getPackageName());
      intent.putExtra("package_label", c.getApplicationInfo().loadLabel(c.getPackageManager()));
      result.index = 1;
      result.intent = intent;
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return result;
    }
    return null;
  }

  /**
   * Key 1 carries the package as "extra_pkgname". Key 2 carries it as a "package:" data URI and
   * sets its own layout. Key 3 carries it both ways. The first key that resolves wins.
   */
  @Override public GuideResult getOverlayGuide(Context c) {
    GuideResult result = new GuideResult(0, brand);
    Intent intent = overlayIntents.get(1);
    if (isLaunchable(c, intent)) {
      intent.addFlags(0);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("extra_pkgname", c.getPackageName());
      result.intent = intent;
      result.index = 1;
      return result;
    }

    Intent intent2 = overlayIntents.get(2);
    if (isLaunchable(c, intent2)) {
      Uri uri = Uri.fromParts("package", c.getPackageName(), null);
      intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent2.setData(uri);
      result.layoutId = R.layout.pg_dialog_pm_xiaomi_guide;
      result.intent = intent2;
      result.index = 2;
      return result;
    }

    Intent intent3 = overlayIntents.get(3);
    if (isLaunchable(c, intent3)) {
      Uri uri = Uri.fromParts("package", c.getPackageName(), null);
      intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent3.setData(uri);
      intent3.putExtra("extra_pkgname", c.getPackageName());
      result.intent = intent3;
      result.index = 3;
      return result;
    }

    return null;
  }
}
