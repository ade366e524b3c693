/*
 * Each constructor fixes a mode and stores a target and an argument, and run casts both back
 * according to that mode. Mode 0 sets a text view's text, mode 1 hands a file to a CustomAd, and
 * mode 3 fetches backup-file data and passes it to a callback. Mode 2 does app start-up work: it
 * syncs account and purchases, reads stored ad-score and launch-count preferences, records screen
 * size in ThreadLoadAds, calls a static init on each configured ad platform class through
 * reflection, registers lifecycle callbacks once per process, and finally calls enterApp.
 */
package evrato;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.cody.evrato.activity.AdScoreDialog;
import com.cody.evrato.activity.CustomAd;
import com.cody.evrato.activity.StartActivity;
import com.cody.evrato.utils.MISC;
import com.cody.evrato.utils.PayUtils;
import com.cody.evrato.utils.RegisterLifecycle;
import com.cody.evrato.utils.ThreadLoadAds;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Runs one of several deferred actions, selected by mode
public final class StartupTask implements Runnable {
    /**
     * Selects the branch in run; the constructors set only 0 to 3, and any other value would make
     * run do nothing.
     */
    public final int mode;
    /**
     * Cast in run to the type its constructor accepted for this mode, so only the constructor
     * pairing keeps these casts valid.
     */
    public final Object target;
    public final Object argument;

    public StartupTask(TextView textView, String text) {
        this.mode = 0;
        this.target = textView;
        this.argument = text;
    }

    public StartupTask(CustomAd customAd, File jsonFile) {
        this.mode = 1;
        this.target = customAd;
        this.argument = jsonFile;
    }

    public StartupTask(StartActivity startActivity, Activity onCreateThis) {
        this.mode = 2;
        this.target = startActivity;
        this.argument = onCreateThis;
    }

    public StartupTask(Activity activity, PayUtils.RunnableObject runnableObject) {
        this.mode = 3;
        this.target = activity;
        this.argument = runnableObject;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                TextView textView = (TextView) target;
                String text = (String) argument;
                textView.setText(text);
                break;
            case 1:
                CustomAd customAd = (CustomAd) target;
                File jsonFile = (File) argument;
                customAd.loadFile(jsonFile);
                break;
            case 2:
                StartActivity startActivity = (StartActivity) target;
                Activity onCreateThis = (Activity) argument;
                PayUtils.syncAccount(onCreateThis, true, new StartActivity.AccountCallback(startActivity, onCreateThis));
                PayUtils.syncPurchases(onCreateThis, null);
                // Each stored value falls back to the current MISC value when no preference
                // exists, so the static default survives a fresh install.
                MISC.adScore = startActivity.getSharedPreferences("evrato.adscore_score", 0).getInt("evrato.adscore_score", MISC.adScore);
                MISC.adScoreExpire = startActivity.getSharedPreferences("evrato.adscore_expire", 0).getLong("evrato.adscore_expire", MISC.adScoreExpire);
                UMConfigure.init(startActivity, MISC.getMetaData(startActivity.getApplicationContext(), "UMENG_APPKEY", ""), MISC.channel, 1, "");
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                // The count is read before this launch is recorded, so the first launch sees 0.
                MISC.launchTimes = onCreateThis.getSharedPreferences("evrato.launch_times", 0).getInt("evrato.launch_times", 0);
                int launchTimes = onCreateThis.getSharedPreferences("evrato.launch_times", 0).getInt("evrato.launch_times", 0);
                // Offer the ad score dialog on the very first launch
                if (launchTimes == 0 && MISC.adScoreEnabled && MISC.adScoreOnFirstLaunch && MISC.adScoreExpire == 0L) {
                    AdScoreDialog.show(onCreateThis, MISC.adScoreConfig);
                }
                // Written after the check, so the next launch reads 1 and the first-launch dialog
                // condition no longer holds.
                onCreateThis.getSharedPreferences("evrato.launch_times", 0).edit().putInt("evrato.launch_times", launchTimes + 1)
                        .apply();
                DisplayMetrics displayMetrics = startActivity.getResources().getDisplayMetrics();
                // Short and long sides are taken regardless of orientation; for example a 1080 by
                // 2400 screen at density 2.75 gives 1080 and 2400 px, about 392.7 and 872.7 dp.
                ThreadLoadAds.screenShortPx = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                ThreadLoadAds.screenLongPx = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                float density = displayMetrics.density;
                ThreadLoadAds.screenShortDp = ThreadLoadAds.screenShortPx / density;
                ThreadLoadAds.screenLongDp = ThreadLoadAds.screenLongPx / density;
                // Any caught exception ends the whole loop, so platforms after a failing one are
                // not initialised; exception types not listed propagate out of run.
                try {
                    // MISC.adPlatforms is cast to LinkedHashMap, so platforms are visited in
                    // insertion order.
                    for (String platform : (Set<String>) ((LinkedHashMap) MISC.adPlatforms).keySet()) {
                        JSONObject platformConfig = (JSONObject) ((LinkedHashMap) MISC.adPlatforms).get(platform);
                        if (platformConfig != null) {
                            // Expects three dash-separated parts such as "123-abc-456", giving
                            // "123", "abc" and "456"; any other value leaves all three ids empty.
                            Matcher idsMatcher = Pattern.compile("(\\d+)-(\\w+)-(\\d+)")
                                    .matcher(platformConfig.optString("ids"));
                            String firstId;
                            String secondId;
                            String thirdId;
                            if (idsMatcher.matches()) {
                                firstId = idsMatcher.group(1);
                                secondId = idsMatcher.group(2);
                                thirdId = idsMatcher.group(3);
                            } else {
                                thirdId = "";
                                firstId = "";
                                secondId = "";
                            }
                            // "newCustomerIds" replaces "ids" until the given period has passed
                            if (platformConfig.has("newCustomerIds")) {
                                // A value such as "11-x-22-3day" yields ids "11", "x" and "22" and
                                // a period of 3 × 86400000 = 259200000 ms.
                                Matcher newCustomerMatcher = Pattern.compile("(\\d+)-(\\w+)-(\\d+)-(\\d+)(sec|min|hour|day)")
                                        .matcher(platformConfig.optString("newCustomerIds"));
                                if (newCustomerMatcher.matches()) {
                                    String amountText = newCustomerMatcher.group(4);
                                    Objects.requireNonNull(amountText);
                                    long amount = Long.parseLong(amountText);
                                    String unit = newCustomerMatcher.group(5);
                                    Objects.requireNonNull(unit);
                                    long period;
                                    switch (unit) {
                                        case "sec":
                                            period = 1000L * amount;
                                            break;
                                        case "min":
                                            period = 60000L * amount;
                                            break;
                                        case "hour":
                                            period = 3600000L * amount;
                                            break;
                                        case "day":
                                            period = 86400000L * amount;
                                            break;
                                        default:
                                            period = 0L;
                                            break;
                                    }
                                    // Elapsed time since install, corrected by MISC.timeOffset, is
                                    // compared with the period; once it reaches the period the ids
                                    // from "ids" stay in use.
                                    if (System.currentTimeMillis() - MISC.installTime - MISC.timeOffset < period) {
                                        firstId = newCustomerMatcher.group(1);
                                        secondId = newCustomerMatcher.group(2);
                                        thirdId = newCustomerMatcher.group(3);
                                    }
                                }
                            }
                            // Both keys are checked, so a platform naming both an "activity" and a
                            // "class" gets init called on each.
                            String[] classKeys = {"activity", "class"};
                            for (int k = 0; k < 2; k++) {
                                String classKey = classKeys[k];
                                if (platformConfig.has(classKey)) {
                                    // The init method must take a Context and three Strings; it is
                                    // invoked with a null receiver, so it has to be static.
                                    Method init = Class.forName(platformConfig.optString(classKey))
                                            .getMethod("init", Context.class, String.class, String.class,
                                            String.class);
                                    // With no ids from either pattern, the platform is initialised
                                    // from "content" and "link" with an empty fourth argument; if
                                    // either key is missing, init is not called.
                                    if (firstId.isEmpty() && secondId.isEmpty() && thirdId.isEmpty()) {
                                        if (platformConfig.has("content") && platformConfig.has("link")) {
                                            String content = platformConfig.optString("content");
                                            String link = platformConfig.optString("link");
                                            init.invoke(null, startActivity.getApplicationContext(), content, link, "");
                                        }
                                    } else {
                                        init.invoke(null, startActivity.getApplicationContext(), firstId, secondId, thirdId);
                                    }
                                }
                            }
                        }
                    }
                } catch (NullPointerException | ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Lifecycle callbacks are set up only when there are lifecycle ads.
                if (!MISC.lifecycleAds.isEmpty()) {
                    Application application = startActivity.getApplication();
                    StartActivityTask firstTask = new StartActivityTask(startActivity, 0);
                    StartActivityTask secondTask = new StartActivityTask(startActivity, 1);
                    StartActivityTask thirdTask = new StartActivityTask(startActivity, 2);
                    // The static flag keeps callbacks from being registered twice in one process;
                    // on later runs the three new tasks are not stored anywhere.
                    if (!RegisterLifecycle.registered) {
                        RegisterLifecycle.firstCallback = firstTask;
                        RegisterLifecycle.secondCallback = secondTask;
                        RegisterLifecycle.thirdCallback = thirdTask;
                        application.registerActivityLifecycleCallbacks(new RegisterLifecycle.AppForeBackStatusCallback());
                        RegisterLifecycle.registered = true;
                    }
                }
                // Agreement to the policy is recorded just before enterApp is called.
                onCreateThis.getSharedPreferences("evrato.agree_policy", 0).edit().putBoolean("evrato.agree_policy", true)
                        .apply();
                startActivity.enterApp();
                break;
            case 3:
                Activity activity = (Activity) target;
                PayUtils.RunnableObject runnableObject = (PayUtils.RunnableObject) argument;
                // The request runs on whatever thread runs this task; a null response is skipped
                // without calling the callback.
                String get_backup_files = PayUtils.request("https://api.app.example/user/get_backup_files", "", PayUtils.getToken(activity));
                if (get_backup_files != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(get_backup_files);
                        // The callback receives data only when the status is 200 and "data" is a
                        // JSON array; a null callback is tolerated.
                        if (jsonObject.optInt("status") == 200) {
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            if (dataArray != null && runnableObject != null) {
                                runnableObject.onResult(dataArray);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
