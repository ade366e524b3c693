package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrolin.screenrecorder.utils.DisplayUtils;

/**
 * Usage reporting: set up once when the first screen starts, and the privacy policy page that
 * regions with a consent rule get from it.
 */
public class Telemetry {

    private static boolean started;

    /** Builds the analytics config once per process; later calls do nothing. */
    public static void init() {
        if (started) {
            return;
        }
        // The flag is set before the config is built, so a call made while initConfig runs returns
        // at once. If initConfig throws, init will not try again.
        started = true;
        AppConfig.initConfig();
    }

    /**
     * Shows the policy page at url. title, the two bar colours and the contact address describe
     * the page; the page itself is opened in the browser.
     */
    public static void sendReport(Context context, String title, int toolbarColor, int statusBarColor,
                                  String email, String url) {
        // ACTION_VIEW on the url leaves the choice of app that opens it to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        DisplayUtils.startActivitySafely(context, intent);
    }
}
