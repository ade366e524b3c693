/*
 * Contract each vendor class meets: a support check, three guide lookups that may return null, and
 * a config-readability check.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;

import unnamed.GuideResult;

public interface VendorGuide {

  boolean isSupportedDevice(Context c);


  GuideResult getAutoStartGuide(Context c);


  GuideResult getProtectGuide(Context c);


  GuideResult getOverlayGuide(Context c);

  boolean readConfigText(Context c);
}
