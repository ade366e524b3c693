/*
 * Decides whether hardware acceleration may be used. It returns false below API 18 or when
 * CloudSettings disables it for this context, true otherwise, and logs which check decided.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.VersionUtils;

public class HWAccelerateChecker {

    public static boolean isHwAccelerationSupported(Context context) {
        if (!VersionUtils.isApi18OrHigher()) {
            Logger.log("HWAccelerateUtils", "unsupported hw acceleration: api < 18");
            return false;
        }

        // The API check runs first, so CloudSettings is consulted only on API 18 and above.
        if (CloudSettings.isHwAccelerateDisabled(context)) {
            Logger.log("HWAccelerateUtils", "unsupported hw acceleration: InHWAccelerationBlackList");
            return false;
        }

        Logger.log("HWAccelerateUtils", "the model supported hw acceleration");
        return true;
    }

}
