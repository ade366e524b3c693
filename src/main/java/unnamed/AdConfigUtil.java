package unnamed;

import android.content.Context;

import com.mopub.common.privacy.ConsentStatus;

/**
 * Reads the ad settings the promotion config holds: the promoted apps of the list ads, the
 * recommend (house) banner list, the user's ad consent, the device's region type and the house ads
 * to leave out.
 */
public class AdConfigUtil {

    /** JSON array of promoted apps ("package", "app_name", "app_des", "app_icon"); "" when none. */
    public static String getPromoAppsJson(Context context) {
        return RegionUtils.getPrefs(context).getString("promo_apps", "");
    }

    /** JSON array of recommend banners ("package", "market_url", "app_name", ...); "" when none. */
    public static String getRecommendJson(Context context) {
        return RegionUtils.getPrefs(context).getString("recommend_config", "");
    }

    /**
     * The stored consent, or UNKNOWN when nothing is stored or the stored name matches no
     * ConsentStatus constant.
     */
    public static ConsentStatus getConsentStatus(Context context) {
        String status = RegionUtils.getPrefs(context).getString("consent_status", ConsentStatus.UNKNOWN.name());
        try {
            return ConsentStatus.valueOf(status);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    /**
     * The region type the promotion config gives this device: 1 for a region with a consent rule
     * (the policy then opens through Telemetry.sendReport), 0 (the default) for every other region.
     */
    public static int getRegionType(Context context) {
        return RegionUtils.getPrefs(context).getInt("region_type", 0);
    }

    /** A house ad whose app was already clicked in this placement type is left out. */
    public static boolean isExcluded(Context context, String packageName, int type) {
        // There is one set of clicked package names per placement type, e.g. key "clicked_2" for
        // type 2. A missing set reads as empty, so nothing is excluded.
        return RegionUtils.getPrefs(context).getStringSet("clicked_" + type, java.util.Collections.<String>emptySet())
                .contains(packageName);
    }

    /** JSON object of the cloud settings (CloudSettings.getCloudString reads its keys); "" when none. */
    public static String getCloudSettingJson(Context context) {
        return RegionUtils.getPrefs(context).getString("cloud_setting", "");
    }
}
