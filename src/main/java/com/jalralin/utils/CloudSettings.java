/*
 * Loads settings JSON from a bundled raw resource on an RxJava IO thread and copies the keys it
 * recognises into the "cloudsetting" SharedPreferences. It also answers device and GPU checks from
 * those stored values, or from a cloud JSON string obtained through AdConfigUtil.
 * syncCloudSettings drives the load, and its callback runs inside the background callable, so the
 * preference writes happen off the main thread. The query methods fall back to built-in lists or
 * fixed defaults when a stored value or cloud key is empty, and they print exceptions instead of
 * throwing them.
 */
package com.jalralin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.SerializeUtils;
import com.jalralin.baseutils.utils.VersionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.DeviceLists;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.AdConfigUtil;
import unnamed.IoUtils;

public class CloudSettings {
    // Devices with hardware acceleration disabled when no cloud list is set
    public static final List<String> excludedDeviceModels =
            Arrays.asList("Lenovo S968t");

    /**
     * isGrainFilterBlocked uses these GPU name fragments only when the cloud grainFilterBlackList
     * is empty.
     */
    public static final List<String> grainBlockedGpus =
            Arrays.asList("gc1000", "powervr sgx 544mp");

    /**
     * loadSettingsAsync calls setContent and then run on the same thread, so content is filled by
     * the time run reads it.
     */
    public abstract static class SettingsCallback implements Runnable {
        String content;

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Get cloud settings which are set by default
     */
    private static void loadSettingsAsync(final Context context, final SettingsCallback callback) {
        // Both the resource read and the callback run on the IO scheduler. The subscriber does
        // nothing with the emitted string, so the callback is its only consumer.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                String setting = IoUtils.readStreamToString(context.getResources().openRawResource(R.raw.setting), "utf-8");
                if (callback != null) {
                    callback.setContent(setting);
                    callback.run();
                }
                return setting;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public static void syncCloudSettings(Context context) {
        loadSettingsAsync(context, new SettingsCallback() {
            @Override
            public void run() {
                try {
                    final String setting = content;
                    // Malformed JSON throws here, and the catch then skips every write, including
                    // lastLoadTime.
                    JSONObject jsonObject = new JSONObject(setting);
                    SharedPreferences sp = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Each optional key is written only when present, so an absent key leaves any
                    // earlier stored value as it was.
                    if (jsonObject.has("updateFrequency")) {
                        int frequency = jsonObject.getInt("updateFrequency");
                        editor.putInt("updateFrequency", frequency);
                    }
                    if (jsonObject.has("enableFBAd")) {
                        boolean showAdOption = jsonObject.getBoolean("enableFBAd");
                        editor.putBoolean("enableFBAd", showAdOption);
                    }
                    // This flag is stored both in this preference file and through AppPreferences.
                    if (jsonObject.has("logServerUseJalraLinHost")) {
                        boolean logServerUseCI = jsonObject.getBoolean("logServerUseJalraLinHost");
                        editor.putBoolean("logServerUseJalraLinHost", logServerUseCI);
                        AppPreferences.setLogServerUseJalraLinHost(context, logServerUseCI);
                    }
                    if (jsonObject.has("disabledFBCountryList")) {
                        // Each list value is fetched with getString and re-parsed as a JSONArray.
                        // Its entries are collected into a HashSet, which drops duplicates, and
                        // stored as a string made by SerializeUtils.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("disabledFBCountryList"));
                        HashSet<String> fbCountries = new HashSet<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            fbCountries.add(jsonArray.getString(i));
                        }
                        editor.putString("disabledFBCountryList", SerializeUtils.serializeToString(fbCountries));
                    }
                    if (jsonObject.has("mpeg4DeviceList")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("mpeg4DeviceList"));
                        HashSet<String> mpeg4Devices = new HashSet<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mpeg4Devices.add(jsonArray.getString(i));
                        }
                        editor.putString("mpeg4DeviceList", SerializeUtils.serializeToString(mpeg4Devices));
                    }
                    // The image filter black and white lists follow the same pattern, each stored
                    // under its own key.
                    if (jsonObject.has("imageFilterBlackList")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("imageFilterBlackList"));
                        HashSet<String> mpeg4Devices = new HashSet<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mpeg4Devices.add(jsonArray.getString(i));
                        }
                        editor.putString("imageFilterBlackList", SerializeUtils.serializeToString(mpeg4Devices));
                    }
                    if (jsonObject.has("imageFilterWhiteList")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("imageFilterWhiteList"));
                        HashSet<String> mpeg4Devices = new HashSet<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mpeg4Devices.add(jsonArray.getString(i));
                        }
                        editor.putString("imageFilterWhiteList", SerializeUtils.serializeToString(mpeg4Devices));
                    }
                    if (jsonObject.has("blurFixDeviceList")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("blurFixDeviceList"));
                        HashSet<String> blurFixDevices = new HashSet<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            blurFixDevices.add(jsonArray.getString(i));
                        }
                        editor.putString("blurFixDeviceList", SerializeUtils.serializeToString(blurFixDevices));
                    }
                    if (jsonObject.has("minVersionToSendLog")) {
                        int minVersionCode = jsonObject.getInt("minVersionToSendLog");
                        editor.putInt("minVersionToSendLog", minVersionCode);
                    }
                    if (jsonObject.has("showAppWallEntrance")) {
                        editor.putBoolean("showAppWallEntrance", jsonObject.getBoolean("showAppWallEntrance"));
                    }
                    if (jsonObject.has("enableFanNativeInResultPage")) {
                        editor.putBoolean("enableFanNativeInResultPage", jsonObject.getBoolean("enableFanNativeInResultPage"));
                    }

                    // Nothing is saved unless parsing reaches this point, because an exception in
                    // any earlier key skips apply.
                    editor.putLong("lastLoadTime", System.currentTimeMillis());
                    // videoAdPosition is written every time, as 0 when absent, so a file without
                    // it replaces an earlier value.
                    editor.putInt("videoAdPosition", jsonObject.optInt("videoAdPosition", 0));

                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns 0 until a sync has completed successfully.
     */
    public static long getLastLoadTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
        return sp.getLong("lastLoadTime", 0);
    }

    public static int getUpdateInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
        // The frequency is stored in seconds, defaults to 86400 and is returned in milliseconds:
        // 3600 gives 3600000. Values above 2147483 seconds overflow the int product.
        return sp.getInt("updateFrequency", 24 * 3600) * 1000;
    }

    /**
     * Whether this device is in the stored blur fix device list, or in the built-in one when none is stored.
     */
    public static boolean isBlurFixDevice(Context context) {
        // Legacy SDKs count as blur-fix devices before any list is checked.
        if (VersionUtils.isLegacySdk()) {
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE);
        String blurFixDeviceList = sp.getString("blurFixDeviceList", null);
        // A stored non-empty list takes precedence over the built-in one. If deserializing or
        // matching it throws, the result is false, with no fallback to the built-in list.
        if (blurFixDeviceList != null && !blurFixDeviceList.equals("")) {
            try {
                Object obj = SerializeUtils.deserialize(blurFixDeviceList);
                return MediaUtils.isAnyDeviceMatch((HashSet<String>) obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return MediaUtils.isAnyDeviceMatch(DeviceLists.blurFixDevices);
    }

    /**
     * Empty cloud JSON, an empty key, a missing key or a parse failure all return defaultValue.
     * getString coerces non-string values, such as numbers, to text.
     */
    public static String getCloudString(Context context, String key, String defaultValue) {
        String setting = AdConfigUtil.getCloudSettingJson(context);
        if (TextUtils.isEmpty(setting) || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(setting);
            if (jsonObject.has(key)) {
                return jsonObject.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Disable hardware accelerate devices
     */
    public static boolean isHwAccelerateDisabled(Context context) {
        String deviceString = CloudSettings.getCloudString(context, "HWAccelerateDeviceBlackList", "");
        Logger.log("CloudUtils", "deviceBlackList = " + deviceString);
        // If the cloud device list is empty, the method matches excludedDeviceModels against the
        // device through MediaUtils and against the lowercased Build.DEVICE, then returns. That
        // branch never reaches the GPU list.
        if (TextUtils.isEmpty(deviceString)) {
            return MediaUtils.isAnyDeviceMatch(excludedDeviceModels) || MediaUtils.containsAnyOf(excludedDeviceModels,
                    Build.DEVICE.toLowerCase());
        } else {
            try {
                JSONArray jsonArray = new JSONArray(deviceString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String entry = jsonArray.getString(i);
                    // Matching is a case-sensitive prefix test on Build.MODEL or Build.DEVICE, so
                    // the entry "ABC" matches the model "ABC-12".
                    if (Build.MODEL.startsWith(entry)
                            || Build.DEVICE.startsWith(entry)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // A parse error ends the device scan and falls through to the GPU check.
                e.printStackTrace();
                Logger.log("CloudUtils", "deviceBlackList e : " + e);
            }
        }
        // This GPU check is reached only when a non-empty cloud device list matched nothing; it
        // returns true only when the GPU matches a listed entry.
        String gpuString = CloudSettings.getCloudString(context, "HWAccelerateGPUBlackList", "");
        Logger.log("CloudUtils", "gpuBlackList = " + gpuString);
        if (TextUtils.isEmpty(gpuString)) {
            return false;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(gpuString);
                String gpu = AppPreferences.getGpuName(context);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String entry = jsonArray.getString(i);
                    // Matching is a case-insensitive substring test. Empty entries are skipped
                    // because every name contains the empty string.
                    if (!entry.isEmpty() && gpu.toLowerCase().contains(entry.toLowerCase())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("CloudUtils", "gpuBlackList e : " + e);
            }
        }
        return false;
    }

    public static boolean isGrainFilterBlocked(Context context) {
        String gpu = AppPreferences.getGpuName(context);
        // A GPU name that is empty or unknown counts as blocked.
        if (TextUtils.isEmpty(gpu)) {
            return true;
        }

        // A non-empty cloud list replaces grainBlockedGpus entirely. Because empty entries are not
        // skipped here, an empty-string entry matches any GPU.
        String filterBlockString = CloudSettings.getCloudString(context, "grainFilterBlackList", "");
        if (TextUtils.isEmpty(filterBlockString)) {
            for (String blocked : grainBlockedGpus) {
                if (gpu.toLowerCase().contains(blocked.toLowerCase())) {
                    return true;
                }
            }
        } else {
            try {
                JSONArray jsonArray = new JSONArray(filterBlockString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (gpu.toLowerCase().contains(jsonArray.getString(i).toLowerCase())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isLogWriteEnabled(Context context) {
        // logControl holds JSON object text. Writing is off when logControl is absent or
        // unparseable, and on when it is present without enabledWrite.
        String logSetting = getCloudString(context, "logControl", "");
        if (TextUtils.isEmpty(logSetting)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(logSetting);
            return jsonObject.optBoolean("enabledWrite", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getMaxLogFileSize(Context context) {
        // 400000 is returned when logControl, its maxFileSize field or valid JSON is missing.
        String logSetting = getCloudString(context, "logControl", "");
        if (TextUtils.isEmpty(logSetting)) {
            return 400000;
        }
        try {
            JSONObject jsonObject = new JSONObject(logSetting);
            return jsonObject.optInt("maxFileSize", 400000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 400000;
    }
}
