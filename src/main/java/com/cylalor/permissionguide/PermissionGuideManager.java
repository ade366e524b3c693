/*
 * Holds one shared instance that works out which permission-setting guides apply on this device
 * and how to show them. init records the config and the cache directory, then initGuides asks the
 * vendor helper for an auto-start guide, a protect guide (or, on API 23+, a battery-optimization
 * guide) and an overlay guide. It fills in each guide's package from the activity its intent
 * resolves to, and picks one target package. start downloads guide data for that package into the
 * cache directory, and show hands the guides to a launcher; init must come first, since hasGuide,
 * show and start all read config.
 */
package com.cylalor.permissionguide;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cylalor.permissionguide.devices.VendorGuide;
import com.cylalor.permissionguide.utils.GuideDownloader;
import com.cylalor.permissionguide.utils.PermissionUtils;

import java.io.File;

import unnamed.DirectGuideLauncher;
import unnamed.GuideInfo;
import unnamed.GuideLauncher;
import unnamed.PermissionGuideConfig;

/**
 * Singleton manager.
 */
public class PermissionGuideManager {
    public PermissionGuideConfig config;
    public String cacheDir = null;
    GuideLauncher guideLauncher;
    public GuideInfo deviceGuide;
    public GuideInfo romGuide;

    public GuideInfo fallbackGuide;
    public GuideInfo activeGuide;
    private static boolean initialized;
    private boolean ready = false;
    private String targetPackage;

    /**
     * Created lazily on the first getInstance call, then reused.
     */
    private static PermissionGuideManager instance;

    public static PermissionGuideManager getInstance() {
        if (instance == null) {
            instance = new PermissionGuideManager();
        }

        return instance;
    }

    public void init(Context context, PermissionGuideConfig config) {
        if (!TextUtils.isEmpty(config.storageDir)) {
            // A set storageDir wins; otherwise the data goes under the app cache, for example <app
            // cache>/pg.
            cacheDir = new File(config.storageDir, "pg").getAbsolutePath();
        } else {
            cacheDir = new File(context.getCacheDir(), "pg").getAbsolutePath();
        }
        this.config = config;
        // When no URL is configured, the downloader's static URL is left as it was.
        if (!TextUtils.isEmpty(config.downloadUrl)) {
            GuideDownloader.downloadUrl = config.downloadUrl;
        }

        initGuides(context);
    }

    private void initGuides(Context context) {
        // The body runs once per instance. The first call with a non-null context sets ready, and
        // because initialized stays false here, later calls from hasGuide and show skip the body.
        // A null context returns before ready is set, so a later call can still do the work.
        if (!ready || initialized) {
            if (context == null) {
                return;
            }
            initialized = false;
            ready = true;

            VendorGuide vendorGuide = PermissionUtils.getDeviceGuide(context);

            // With auto-start disabled, deviceGuide stays null here.
            if (!config.disableAutoStart) {
                deviceGuide = vendorGuide.getAutoStartGuide(context);
            }

            romGuide = vendorGuide.getProtectGuide(context);

            // Battery optimization is only a fallback for when the vendor gives no protect guide,
            // and only this fallback takes skipDirectLaunch from config.
            if (romGuide == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                romGuide = PermissionUtils.getBatteryOptimizationGuide(context);
                if (romGuide != null) {
                    romGuide.skipDirectLaunch = config.skipDirectLaunch;
                }
            }

            // The overlay guide is looked up only while the app cannot yet draw overlays.
            if (!PermissionUtils.canDrawOverlays(context)) {
                fallbackGuide = PermissionUtils.getDeviceGuide(context).getOverlayGuide(context);
            }

            // Each guide's package is that of the settings screen it opens (its guide data is
            // downloaded for that package).
            for (GuideInfo guide : new GuideInfo[]{romGuide, deviceGuide, fallbackGuide}) {
                ComponentName screen = guide == null || guide.intent == null ? null : guide.intent.resolveActivity(context.getPackageManager());
                if (screen != null && guide.packageName == null) {
                    guide.packageName = screen.getPackageName();
                }
            }

            // targetPackage is chosen in priority order: protect guide, then auto-start guide,
            // then overlay guide; the first one that has a package wins.
            if (romGuide != null && romGuide.packageName != null) {
                targetPackage = romGuide.packageName;
            }

            if (TextUtils.isEmpty(targetPackage) && deviceGuide != null && deviceGuide.packageName != null) {
                targetPackage = deviceGuide.packageName;
            }

            if (TextUtils.isEmpty(targetPackage) && fallbackGuide != null && fallbackGuide.packageName != null) {
                targetPackage = fallbackGuide.packageName;
            }
        }
    }

    /**
     * Returns true if any requested kind has a guide. For example, autoStart=false and
     * protect=true with a romGuide returns true even when deviceGuide is null.
     */
    public boolean hasGuide(Context context, boolean autoStart, boolean protect, boolean alertWindow) {
        initGuides(context);
        if (autoStart && deviceGuide != null) {
            return true;
        }

        if (protect && romGuide != null) {
            return true;
        }

        return alertWindow && fallbackGuide != null;

    }

    public void start(Context context) {
        checkPermissionGuide(context, config.callback);
    }

    public void checkPermissionGuide(Context context, GuideDownloader.Callback callback) {
        // targetPackage decides which package's guide data is fetched into cacheDir, and the
        // outcome goes to the given callback.
        GuideDownloader.getInstance().downloadGuideZip(context, cacheDir, GuideDownloader.getInstance().getZipFileName(), targetPackage, callback);
    }

    public void show(Context context, boolean autoStart, boolean protect, boolean alertWindow,
                     boolean doNothingIfNotGrant) {
        initGuides(context);
        if (!hasGuide(context, autoStart, protect, alertWindow)) {
            return;
        }

        // The direct launch is taken only when neither an auto-start nor an overlay guide exists
        // and doNothingIfNotGrant is false. Both launcher branches receive all three guides, not
        // just the kinds that were asked for.
        if (doNothingIfNotGrant || deviceGuide != null || fallbackGuide != null) {
            guideLauncher = new GuideLauncher(context, deviceGuide, romGuide, fallbackGuide);
            guideLauncher.show();
        } else if (romGuide != null && romGuide.isCommonGuide && !romGuide.skipDirectLaunch) {
            new DirectGuideLauncher().launch(context, romGuide);
        } else {
            guideLauncher = new GuideLauncher(context, deviceGuide, romGuide, fallbackGuide);
            guideLauncher.show();
        }
    }

}
