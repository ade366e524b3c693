/*
 * Creates a random UUID once and stores it as "deviceIdHash" in the private "FBAdPrefs"
 * preferences, then logs the stored value.
 */
package com.jalralin.advertisement;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.Logger;

import java.util.UUID;

public class DeviceIdHelper {
    public static void saveDeviceIdHash(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
        final String deviceIdHash = sharedPreferences.getString("deviceIdHash", null);

        // A null or empty value is replaced and an existing one is kept. apply updates the
        // in-memory map at once, so the log below already shows the new value.
        if (TextUtils.isEmpty(deviceIdHash)) {
            sharedPreferences.edit()
                    .putString("deviceIdHash", UUID.randomUUID().toString())
                    .apply();
        }

        Logger.info(DeviceIdHelper.class.getSimpleName(),
                "deviceIdHash = " + sharedPreferences.getString("deviceIdHash", null));
    }
}
