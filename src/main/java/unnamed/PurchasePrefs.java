/*
 * Holds purchase state, mostly in the private SharedPreferences file "iab". Two values, the
 * default price and a remote flag, are read through PrefsUtils instead. isPurchased combines the
 * subscription flag with the remove-ads flag, and setRemoveAdsPurchased writes that flag under the
 * same key. Writes use apply, so they update the in-memory preferences immediately and reach disk
 * later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.utils.PrefsUtils;

public class PurchasePrefs {

    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences preferences;
        try {
            preferences = context.getSharedPreferences("iab", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return context.getSharedPreferences("iab", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static boolean isSubscribed(Context context) {
        SharedPreferences pref = getPrefs(context);
        // False until a subscription has been recorded under "SubscribePro".
        return pref.getBoolean("SubscribePro", false);
    }



    /** Ads and the watermark are off for a subscriber and after the remove-ads purchase. */
    public static boolean isPurchased(Context context) {
        return isSubscribed(context) || isFlagSet(context, "com.jalralin.instashot.remove.ads");
    }

    public static int getFreeTrialPeriod(Context context) {
        SharedPreferences pref = getPrefs(context);
        // Returns 7 while no value has been stored under "FreeTrailPeriod".
        return pref.getInt("FreeTrailPeriod", 7);
    }

    public static String getPrice(Context context, String productId, String defaultPrice) {
        SharedPreferences pref = getPrefs(context);
        // The key is the product id plus "_format_price", e.g. "pro" reads "pro_format_price".
        // defaultPrice is returned while nothing is stored.
        String price = pref.getString(productId + "_format_price", defaultPrice);
        return price;
    }

    public static String getDefaultPrice(Context context) {
        // Read through PrefsUtils rather than the "iab" file; "$5.99" is the fallback.
        String defaultPrice = PrefsUtils.getString2("KqyQrvy0", "$5.99");
        return defaultPrice;
    }

    public static boolean isRemoteFlagEnabled(Context context){
        boolean enabled = PrefsUtils.getBoolean2("kmgJSgyY", false);
        return enabled;
    }

    public static void setRemoveAdsPurchased(Context context, boolean isSubscribe) {
        SharedPreferences pref = getPrefs(context);
        // Same key that isPurchased checks through isFlagSet, so passing true here makes
        // isPurchased return true.
        pref.edit().putBoolean("com.jalralin.instashot.remove.ads",isSubscribe).apply();

    }

    /**
     * Unlike isFlagSet, a key that was never written reads as true here.
     */
    public static boolean getBooleanFlag(Context context, @NonNull String flagKey) {
        SharedPreferences pref = getPrefs(context);
        return pref.getBoolean(flagKey, true);
    }

    public static void setBooleanFlag(Context context,@NonNull String flagKey, boolean flag) {
        SharedPreferences pref = getPrefs(context);
        pref.edit().putBoolean(flagKey, flag).apply();
    }


    /**
     * An empty or null key counts as set and returns true. For any other key, a value that was
     * never written reads as false.
     */
    public static boolean isFlagSet(Context context, String flag){
        if(TextUtils.isEmpty(flag)){
            return true;
        }

        SharedPreferences config = getPrefs(context);
        return config.getBoolean(flag,false);
    }

    public static void setNewestStoreSize(Context context, int storeNewestSize) {
        SharedPreferences pref = getPrefs(context);
        pref.edit().putInt("StoreNewestSize", storeNewestSize).apply();
    }


}
