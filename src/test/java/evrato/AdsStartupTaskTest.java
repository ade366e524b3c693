/*
 * Runs StartupTask on a StartActivity with one ad platform in MISC. The platform's "class" entry
 * names the nested Platform, whose static init records the three ids it receives. The test expects
 * the newCustomerIds parts right after install and the plain ids once the install is four days
 * old.
 */
package evrato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cody.evrato.activity.StartActivity;
import com.cody.evrato.utils.MISC;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsStartupTaskTest {
    /**
     * Static because init is static and reached by reflection; it holds the arguments of the last
     * call.
     */
    static String[] ids;

    /** A platform that the start-up starts by reflection. */
    public static class Platform {
        public static void init(Context context, String first, String second, String third) {
            ids = new String[] {first, second, third};
        }
    }

    @Test
    public void startupCountsLaunchStartsPlatformWithNewCustomerIdsAndEntersApp() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).create().get();
        MISC.installTime = System.currentTimeMillis();
        MISC.adPlatforms.put("p", new JSONObject().put("ids", "1-abc-2").put("newCustomerIds", "7-new-8-3day")
                .put("class", Platform.class.getName()));
        new StartupTask(activity, activity).run();
        // Two runs: the stored launch count reaches 2 while MISC.launchTimes is expected to stay
        // at 1.
        new StartupTask(activity, activity).run();

        assertArrayEquals(new String[] {"7", "new", "8"}, ids);
        assertEquals(1, MISC.launchTimes);
        assertEquals(2, activity.getSharedPreferences("evrato.launch_times", 0).getInt("evrato.launch_times", 0));
        assertTrue(activity.getSharedPreferences("evrato.agree_policy", 0).getBoolean("evrato.agree_policy", false));
        assertTrue(activity.isFinishing());

        // Four days back is past the "3day" part of newCustomerIds, so the regular ids "1-abc-2"
        // are expected.
        MISC.installTime = System.currentTimeMillis() - 4 * 86400000L;
        new StartupTask(activity, activity).run();
        assertArrayEquals(new String[] {"1", "abc", "2"}, ids);
        // MISC is static, so the platform entry is removed to keep it from leaking into other
        // tests.
        MISC.adPlatforms.clear();
    }
}
