/*
 * Static readers over the config object from AppConfig.getConfig(), returning the caller's default
 * through optString or optInt when a key is absent; getRateType defaults to 2.
 */
package com.welrolin.screenrecorder.utils;

import unnamed.AppConfig;

public class Settings2 {
    public static String getString(String key , String def){
        return AppConfig.getConfig().optString(key , def);
    }

    public static int getInt(String key , int def){
        return AppConfig.getConfig().optInt(key , def);
    }

    public static String getStringOrDefault(String key , String def){
        return getString(key , def);
    }

    public static int getRateType(){
        return getInt("rateType", 2);
    }
}
