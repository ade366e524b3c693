/*
 * Picks settings intents for devices whose home package matches one of two names, choosing among
 * numbered config entries in a fixed fallback order. A static version number, read from a system
 * property by each constructor, gates one auto-start entry. A device-name check switches the
 * layout and tag on another entry. Overlay guidance is offered only below API 23.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.utils.PermissionUtils;

import unnamed.GuideResult;

public class HuaWei extends BrandGuide implements VendorGuide {

    /**
     * Shared by all instances and written by each constructor, so getAutoStartGuide sees a version
     * only after a HuaWei has been built. 0 means the version could not be read.
     */
    static int emuiVersion = 0;

    /**
     * Takes the text after the 10-character "EmotionUI_" marker, cuts it at the first dot and
     * truncates it to an int. For example, "EmotionUI_4.1" gives "4.1", then "4", then 4. Returns
     * 0 when the marker is absent, nothing follows it, or the text is not a number.
     */
    public static int getEmuiVersion() {
        String property = PermissionUtils.getSystemProperty("ro.build.version.emui");
        int index = property.indexOf("EmotionUI_");
        int version = 0;
        if (index >= 0 && index + 10 < property.length()) {
            String versionText = property.substring(index + 10);
            int dot = versionText.indexOf('.');
            if (dot >= 0) {
                versionText = versionText.substring(0, dot);
            }
            try {
                version = (int) Float.parseFloat(versionText);
            } catch (Exception ex) {
                version = 0;
                ex.printStackTrace();
            }
        }

        return version;
    }

    public HuaWei(Context c) {
        super(c, "HuaWei");
        emuiVersion = getEmuiVersion();
    }

    @Override
    public boolean isSupportedDevice(Context c) {
        String homePackage = PermissionUtils.getHomePackageName(c);
        if (homePackage.equals("com.huawei.android.launcher")
                || homePackage.equals("com.huawei.android.internal.app")) {
            return true;
        }
        return false;
    }

    /**
     * Tries config keys 1 to 4 in order and returns the first that resolves, with
     * FLAG_ACTIVITY_NEW_TASK added. Key 2 is skipped below version 5, so a version of 0 falls
     * through to key 3. Returns null when none of the keys resolve.
     */
    @Override
    public GuideResult getAutoStartGuide(Context c) {
        GuideResult result = new GuideResult(2, brand);

        Intent intent = autoIntents.get(1);
        if (isLaunchable(c, intent)) {
            result.index = 1;
            result.intent = intent;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }

        Intent intentSystemManager = autoIntents.get(2);
        if (emuiVersion >= 5 && isLaunchable(c, intentSystemManager)) {
            result.index = 2;
            result.intent = intentSystemManager;
            intentSystemManager.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }

        Intent intent1 = autoIntents.get(3);
        if (isLaunchable(c, intent1)) {
            result.index = 3;
            result.intent = intent1;
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }

        // For key 4 on the device that isMate7 matches, the result also carries the common guide
        // layout and the "huawei_mate7" tag.
        Intent intent2 = autoIntents.get(4);
        if (isLaunchable(c, intent2)) {
            // add for special device
            if (isMate7()) {
                result.layoutId = R.layout.pg_samsung_guide_common;
                result.tag = "huawei_mate7";
            }
            result.index = 4;
            result.intent = intent2;
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }

        return null;
    }

    /**
     * Key 1 comes with its own guide layout. Key 2 is the fallback and has no layout set.
     */
    @Override
    public GuideResult getProtectGuide(Context c) {
        GuideResult result = new GuideResult(1, brand);
        Intent intent = protectIntents.get(1);
        if (isLaunchable(c, intent)) {
            result.layoutId = R.layout.pg_dialog_pm_huawei_protect_app_guide;
            result.index = 1;
            result.intent = intent;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }

        Intent intent2 = protectIntents.get(2);
        if (isLaunchable(c, intent2)) {
            result.index = 2;
            result.intent = intent2;
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }

        return null;
    }

    @Override
    public GuideResult getOverlayGuide(Context c) {

        // Below API 23 only key 1 is considered. From API 23 on, the method returns null without
        // reading the map.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            GuideResult result = new GuideResult(0, brand);
            Intent intent3 = overlayIntents.get(1);
            if (isLaunchable(c, intent3)) {
                // add for special device
                if (isMate7()) {
                    result.layoutId = R.layout.pg_dialog_pm_huawei_guide;
                }
                result.index = 1;
                result.intent = intent3;
                return result;
            }
            return null;
        } else {
            return null;
        }
    }

    private static boolean isMate7() {
        if ("hwmt7".equals(Build.DEVICE)) {
            return true;
        }
        return false;
    }
}
