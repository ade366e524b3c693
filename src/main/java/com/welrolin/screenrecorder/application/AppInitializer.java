/*
 * Runs the app's start-up work in two stages. initSdks is called from ScreenRecorderApp setup in
 * the main process and loads the config, the ad config and the server domain. initialize needs an
 * Activity and does its work once per process: it makes sure the shared ScreenRecorderApp exists,
 * then starts telemetry, the ad network, the ad cache, billing and reporting. It also refreshes
 * cloud settings when they are stale and makes sure a device id is stored.
 */
package com.welrolin.screenrecorder.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.CloudSettings;
import com.jalralin.utils.ReportUtils;
import com.facebook.ads.AudienceNetworkAds;
import com.welrolin.screenrecorder.ad.AdCacheManager;
import com.welrolin.screenrecorder.ad.AdConfig;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.utils.AppConstants;
import com.welrolin.screenrecorder.utils.ServerConfig;

import java.io.File;
import java.util.UUID;

import unnamed.AppConfig;
import unnamed.Telemetry;

public class AppInitializer {

    /** Initializes config, ads and server settings during application setup. */
    public static void initSdks(Application app) {
        // The context is attached before AppConfig.init runs, and this order is kept.
        AppConfig.attachContext(app);
        AppConfig.init();
        AdConfig.getInstance().init(app);
        ServerConfig.loadDomain();
    }

    private static boolean initialized;

    /**
     * One-time initialization that needs an Activity; later calls do nothing.
     */
    public static void initialize(Activity activity) {
        if (initialized) {
            return;
        }
        // The flag is set before any work is done, so if a call throws partway, later calls still
        // return at once and do not retry.
        initialized = true;

        // Does nothing if XRecorderApplication.onCreate already created the shared instance;
        // otherwise it is created here.
        ScreenRecorderApp.init(activity.getApplication());

        Telemetry.init();

        AudienceNetworkAds.initialize(activity.getApplicationContext());

        {
            Context actCtx = activity.getApplicationContext();
            String origin = com.welrolin.screenrecorder.utils.AppConstants.serverUrl;
            // Uses internal cache storage when getExternalCacheDir returns null.
            File cacheRoot = actCtx.getExternalCacheDir() != null ? actCtx.getExternalCacheDir() : actCtx.getCacheDir();
            String cacheDir = cacheRoot.getAbsolutePath();
            com.welrolin.screenrecorder.ad.AdCacheManager.init(actCtx, origin, cacheDir);
        }

        BillingManager.getInstance().start6();
        ReportUtils.init(activity,true);

        // Syncs only when the time since the last load is longer than the interval. For example,
        // with an interval of 3600000 ms and a last load 2 hours ago, a sync runs.
        if (System.currentTimeMillis() - CloudSettings.getLastLoadTime(activity) > CloudSettings.getUpdateInterval(activity)){
            CloudSettings.syncCloudSettings(activity.getApplicationContext());
        }

        String deviceId = AppPreferences.getDeviceId(activity);
        // A new random UUID is saved only when no id is stored yet, and the generated flag is
        // reset to false along with it.
        if(TextUtils.isEmpty(deviceId)){
            AppPreferences.setDeviceId(activity, UUID.randomUUID().toString());
            AppPreferences.setIdGenerated(activity, false);
        }
        try {
            deviceId = AppPreferences.getDeviceId(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
