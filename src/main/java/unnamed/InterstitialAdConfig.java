/*
 * Decides interstitial pacing from a JSON config string and tracks shows in shared preferences. A
 * shared instance caches the config's type, daily cap and minimum gap in minutes, loading them
 * lazily on first read. Callers record each show with saveLastShowTime and recordShowCount, and
 * getLastShowTime and getShowCount read those values back. The daily count starts over when the
 * stored date is not today.
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class InterstitialAdConfig {
    private static InterstitialAdConfig instance;
    /**
     * -1 marks a field not yet loaded; each getter reloads the config while its field stays -1.
     */
    private int adType = -1;
    private int adCount = -1;
    private int updateInterval = -1;

    public static synchronized InterstitialAdConfig getInstance() {
        if (instance == null) {
            instance = new InterstitialAdConfig();
        }
        return instance;
    }

    public int getAdCount(Context context) {
        if (adCount == -1) {
            loadConfig(context);
        }
        return adCount;
    }

    public int getUpdateInterval(Context context) {
        if (updateInterval == -1) {
            loadConfig(context);
        }
        return updateInterval;
    }

    /**
     * A null or empty config means no limit: type 0, cap Integer.MAX_VALUE, zero gap. If the
     * string fails to parse, the fields keep their previous values, so unloaded ones stay -1 and
     * the next getter call tries again.
     */
    public void loadConfig(Context context) {
        String jsonStr = RegionUtils.getInterstitialConfigJson(context);
        if (jsonStr == null || jsonStr.equals("")) {
            adType = 0;
            adCount = Integer.MAX_VALUE;
            updateInterval = 0;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                adType = jsonObject.optInt("interstitialad_type", 0);
                adCount = jsonObject.optInt("interstitialad_count", Integer.MAX_VALUE);
                updateInterval = jsonObject.optInt("interstitialad_update_interval", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getLastShowTime(Context context) {
        return RegionUtils.getPrefs(context).getLong("last_interstitial_ad_show_time", 0);
    }

    public void saveLastShowTime(Context context) {
        RegionUtils.getPrefs(context).edit().putLong("last_interstitial_ad_show_time", System.currentTimeMillis()).apply();
    }

    /**
     * Stores an object of time and count, where time is today's date formatted as yyyy-MM-dd. If
     * the stored date is today the count goes up, for example from 2 to 3. If the date differs or
     * there is no record, the count starts again at 1.
     */
    public void recordShowCount(Context context) {
        JSONObject jsonObject = new JSONObject();
        String s = RegionUtils.getPrefs(context).getString("interstitialad_show_count", "");
        try {
            if (s.equals("")) {
                jsonObject.put("time", formatDate(getTodayStartMillis()));
                jsonObject.put("count", 1);
            } else {
                JSONObject oldObject = new JSONObject(s);
                if (oldObject.getString("time").equals(formatDate(getTodayStartMillis()))) {
                    jsonObject.put("time", oldObject.getString("time"));
                    jsonObject.put("count", oldObject.getInt("count") + 1);
                } else {
                    jsonObject.put("time", formatDate(getTodayStartMillis()));
                    jsonObject.put("count", 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RegionUtils.getPrefs(context).edit().putString("interstitialad_show_count", jsonObject.toString()).apply();
    }

    /**
     * Returns the stored count only when its date is today, so yesterday's count of 5 reads as 0.
     * It also returns 0 when there is no record.
     */
    public int getShowCount(Context context) {
        int count = 0;
        String s = RegionUtils.getPrefs(context).getString("interstitialad_show_count", "");
        if (s.equals("")) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getString("time").equals(formatDate(getTodayStartMillis()))) {
                count = jsonObject.getInt("count");
            } else {
                count = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Midnight at the start of the current day in the default time zone. It is only passed to
     * formatDate, so only its date part matters.
     */
    private long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        date.setTime(time);
        return sdf.format(date);
    }
}
