package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The promotion settings kept for this device's region: the house-ad list, the interstitial and
 * splash rules (each a JSON string, "" when none was received), and the house ads already clicked.
 */
public class RegionUtils {
    private static final String PREFS = "promote_region";

    public static SharedPreferences getPrefs(Context context) {
        // One private preferences file for all of the region's promotion settings.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The house-ad list as a JSON array string. */
    public static String getAdUrl(Context context) {
        // An empty string, not null, when nothing was stored.
        return getPrefs(context).getString("self_ad_config", "");
    }

    public static String getInterstitialConfigJson(Context context) {
        return getPrefs(context).getString("interstitial_config", "");
    }

    public static String getSplashConfigJson(Context context) {
        return getPrefs(context).getString("splash_config", "");
    }

    /** Remembers that the house ad of this package was clicked in the given placement type. */
    public static void recordClick(Context context, String packageName, int type) {
        // Copied, since the set getStringSet returns must not be changed in place.
        Set<String> clicked = new HashSet<>(getPrefs(context).getStringSet("clicked_" + type, new HashSet<String>()));
        clicked.add(packageName);
        // Kept per placement type, so a click in one type doesn't mark the package in another.
        getPrefs(context).edit().putStringSet("clicked_" + type, clicked).apply();
    }
}
