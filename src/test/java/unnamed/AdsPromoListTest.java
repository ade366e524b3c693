package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.ad.OutputListAdProvider;
import com.welrolin.screenrecorder.ad.PromoAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * With no network ad at hand, the screenshot list shows a promo app from the promotion config
 * (one that is not installed comes first).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsPromoListTest {
    @Test
    public void theListShowsAPromoAppFromTheConfig() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // as in a fresh process, no screen of this process has read the promo list yet
        for (String list : new String[]{"availableItems", "fallbackItems"}) {
            // These lists are static, so a fill from an earlier test in this process would hide
            // the config read. They are reached by reflection because they are not public.
            Field field = PromoAds.class.getDeclaredField(list);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
        // No active network, so no fresh network ad can be fetched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // a network ad that an earlier screen of this process had fetched is handed out already
        OutputListAdProvider screenShotAds = OutputListAdProvider.getScreenShot();
        // Detaching the held ad leaves the list with nothing but the promo fallback.
        screenShotAds.detachAd(screenShotAds.getAd());
        // the apps the list promotes by default are installed here: they are kept for when none is left
        for (String installed : new String[]{"mp3videoconverter.videotomp3.videotomp3converter",
                "video.player.videoplayer", "glitchvideoeditor.videoeffects.glitchvideoeffect"}) {
            // Marks the default promoted packages as installed, so the config's app, which is not
            // installed, comes first.
            PackageInfo info = new PackageInfo();
            info.packageName = installed;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = installed;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // One promo app in the config; only its name and description are checked below.
        RegionUtils.getPrefs(app).edit().putString("promo_apps",
                "[{\"package\":\"com.example.promo\",\"app_name\":\"Promo App\",\"app_des\":\"Try it\",\"app_icon\":\"\"}]").apply();

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenShotFragment list = new ScreenShotFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();

        NativeAdFragment.AdViewHolder holder = list.getAdViewHolder();
        // Bound here directly; the assertions read the views this call fills.
        holder.bind();
        // The promo view is the first child of the holder's frame.
        ViewGroup promo = (ViewGroup) ((FrameLayout) holder.itemView).getChildAt(0);
        assertEquals("Promo App", ((TextView) promo.findViewById(R.id.admob_native_title)).getText().toString());
        assertEquals("Try it", ((TextView) promo.findViewById(R.id.admob_native_desc)).getText().toString());
    }
}
