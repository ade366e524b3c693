/*
 * Robolectric tests drive BannerAdManager.showBanner into a bare FrameLayout and record listener
 * calls in events. Idling the main looper runs posted work before the asserts. The first test
 * checks the ad view tree and that a click reaches the listener. The second test removes the
 * network and stores a one-entry house ad config, then checks the house ad, its click and the
 * empty container that follows.
 */
package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;
import com.welrolin.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BannerAdListener;
import unnamed.RegionUtils;

/** The banner fills its container; the house (self) ad from the region config stands in offline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsBannerTest {
    /**
     * Callbacks are stored as strings so the asserts can compare the list's toString, for example
     * "[show, click]".
     */
    private final List<String> events = new ArrayList<>();
    private final BannerAdListener listener = new BannerAdListener() {
        public void onAdShow() { events.add("show"); }
        public void onAdClick() { events.add("click"); }
    };

    /**
     * Both tests pass the same extras, the native banner layout and adLoadCover set to false.
     */
    private static Map<String, Object> extras() {
        Map<String, Object> extras = new HashMap<>();
        extras.put("LayoutId", R.layout.native_banner_with_cta);
        extras.put("adLoadCover", false);
        return extras;
    }

    @Test
    public void bannerFillsItsContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        new BannerAdManager().showBanner(activity, "banner-unit", extras(), container, listener);
        // Runs the work that showBanner posted, which includes the show callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[show]", events.toString());
        assertTrue(container.getChildAt(0) instanceof MoPubView);
        TextView title = container.findViewById(R.id.admob_native_title);
        assertEquals("Test Ad", title.getText().toString());
        // the whole ad layout is the call to action: banner > frame > ad view > layout
        View frame = ((MoPubView) container.getChildAt(0)).getChildAt(0);
        View adView = ((android.view.ViewGroup) frame).getChildAt(0);
        ((android.view.ViewGroup) adView).getChildAt(0).performClick();
        assertEquals("[show, click]", events.toString());
    }

    @Test
    public void offlineTheHouseAdFromTheConfigIsShownAndAClickedAppIsLeftOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no active network the device looks offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RegionUtils.getPrefs(activity).edit().putString("self_ad_config",
                "[{\"package\":\"com.example.house\",\"market_url\":\"market://details?id=com.example.house\","
                        + "\"app_name\":\"House App\",\"app_des\":\"Our other app\",\"action\":\"Get\"}]").apply();
        FrameLayout container = new FrameLayout(activity);
        new BannerAdManager().showBanner(activity, "house-unit", extras(), container, listener);
        shadowOf(Looper.getMainLooper()).idle();

        // The house ad notifies no listener, so events stays empty.
        assertEquals("[]", events.toString());
        View house = container.getChildAt(0);
        assertEquals("House App", ((TextView) house.findViewById(R.id.title)).getText().toString());
        assertEquals("Get", ((TextView) house.findViewById(R.id.btn_click)).getText().toString());

        house.performClick();
        // Clicking the house ad starts a VIEW intent.
        assertEquals("android.intent.action.VIEW", shadowOf(activity).getNextStartedActivity().getAction());
        FrameLayout next = new FrameLayout(activity);
        new BannerAdManager().showBanner(activity, "house-unit-2", extras(), next, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The only configured app was clicked, so none is left and the new container stays empty.
        assertEquals(0, next.getChildCount());
    }
}
