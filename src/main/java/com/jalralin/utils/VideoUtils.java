/*
 * Holds two helpers. The first is a one-time probe of the largest supported recording resolution,
 * cached in app preferences. The second is a lookup that turns numeric error codes into fixed
 * names.
 */
package com.jalralin.utils;

import android.content.Context;
import android.media.CamcorderProfile;
import android.os.Build;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.instashot.data.AppPreferences;

public class VideoUtils {
    private static Boolean initialized = false;

    public static int getMaxVideoResolution(Context context) {
        try {
            int maxVideoResolution = AppPreferences.getPreferences(context).getInt("SupportedMaxVideoResolution", -1);
            // -1 means the value has not been probed yet. The first call asks CamcorderProfile for
            // QUALITY_HIGH and stores the shorter side, so a 1920x1080 profile stores 1080, and
            // later calls read it back without querying again.
            if (maxVideoResolution == -1) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                maxVideoResolution = Math.min(profile.videoFrameWidth, profile.videoFrameHeight);
                AppPreferences.getPreferences(context).edit().putInt("SupportedMaxVideoResolution", maxVideoResolution).apply();
            }
            return maxVideoResolution;
        } catch (Throwable e) {
            Analytics.logErrorEvent(context, "VideoUtils", "FailedToGetVideoSizeLimitation", "" + Build.DEVICE);
            e.printStackTrace();
            return 640;
        }
    }

    public static String getErrorName(int errorCode) {
        // Codes not listed below produce Unknown_ plus the number, so 7 gives Unknown_7 and -5
        // gives Unknown_-5.
        String errorName = "Unknown_" + errorCode;
        switch (errorCode){
            case 1:
                errorName = "NoError";
                break;
            case 2:
                errorName = "SavedAlready";
                break;
            case 4609:
                errorName = "NoVideoStream";
                break;
            case 4610:
                errorName = "ErrorVideoSize";
                break;
            case 4865:
                errorName = "ServiceWasKilled";
                break;
            case 4867:
                errorName = "NativeCrashWithoutJavaCall";
                break;
            case 4868:
                errorName = "NoSpace";
                break;
            case 4608:
                errorName = "FailedToCreateTextImage";
                break;
            case -201:
                errorName = "NeedToSave";
                break;
            case 4864:
                errorName = "ServiceCrashed";
                break;
            case 4352:
                errorName = "FailedToConvertUri";
                break;
            case 4353:
                errorName = "FailedToGetVideoInfo";
                break;
            case 4354:
                errorName = "InvalidParam";
                break;
            case 4355:
                errorName = "FailedToLoadLibs";
                break;
            case 4356:
                errorName = "CrashedWhenGetVideoInfo";
                break;
        }
        return errorName;
    }
}
