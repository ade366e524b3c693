/*
 * Loads native cards through OutputListAdProvider and checks the views they fill. A listener
 * collects each delivered ad into ready. Each load is finished by idling the main looper, so
 * callbacks arrive inside the test. Online, a card carries the network's test title, button and
 * icon. Once detached, it is no longer the provider's. Offline, nothing arrives until a house ad
 * is written to the prefs.
 */
package com.welrolin.screenrecorder.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welrolin.screenrecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.RegionUtils;

/** Native cards: the list and card placements fill their views through the ad waterfall. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsNativeCardTest {
    private Context app;
    /**
     * Holds each ad delivered to the listener in arrival order; its size counts deliveries across
     * loads.
     */
    private final List<OutputListAd> ready = new ArrayList<>();
    private final AdListener2<OutputListAd> listener = new AdListener2<OutputListAd>() {
        @Override
        public void onAdReady(OutputListAd ad) {
            ready.add(ad);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The ad configuration is set up before any provider is asked to load.
        AdConfig.getInstance().init(app);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void outputListCardFillsItsViewAndIsHandedOnce() {
        OutputListAdProvider provider = OutputListAdProvider.getScreenShot();
        provider.addListener(listener);
        provider.load();
        // Runs the posted callbacks of the load; without it ready would still be empty at the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ready.size());
        OutputListAd ad = ready.get(0);
        View view = ad.getAdView();
        assertEquals("Test Ad", text(view, R.id.admob_native_title));
        assertEquals("Install", text(view, R.id.admob_native_btn));
        assertNotNull(((ImageView) view.findViewById(R.id.admob_native_icon)).getDrawable());
        assertNotNull(ad.getLayoutParams());

        // shown by a screen, it is no longer the provider's: the next load makes a new one
        provider.detachAd(ad);
        assertNull(provider.getAd());
        provider.load();
        shadowOf(Looper.getMainLooper()).idle();
        // The second load delivers once more, so the list holds two ads.
        assertEquals(2, ready.size());
        // A reference comparison: the second delivery must be a new object, not the detached card
        // handed out again.
        assertTrue(ready.get(1) != ad);
        // The provider comes from a static factory and can outlive this test, so the listener is
        // taken off.
        provider.removeListener(listener);
    }

    @Test
    public void offlineTheWaterfallFallsBackToTheHouseAdOrNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        OutputListAdProvider provider = OutputListAdProvider.getEditTab();
        provider.addListener(listener);

        provider.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready.isEmpty());
        // A load that fails keeps no ad in the provider.
        assertNull(provider.getAd());

        File cover = new File(app.getCacheDir(), "cover.png");
        // An empty file is enough: the entry only needs a cover path that exists.
        new FileOutputStream(cover).close();
        // Writes a one-entry house-ad list under the prefs key the offline fallback reads; apply()
        // stores it in memory at once.
        RegionUtils.getPrefs(app).edit().putString("recommend_config",
                "[{\"package\":\"com.example.house\",\"market_url\":\"market://details?id=com.example.house\","
                        + "\"app_name\":\"House App\",\"app_des\":\"Our other app\",\"action\":\"Get\","
                        + "\"app_cover\":\"" + cover.getPath() + "\"}]").apply();
        // Still offline, the same provider now falls back to the house entry and delivers it.
        provider.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready.size());
        View view = ready.get(0).getAdView();
        assertEquals("House App", text(view, R.id.admob_native_title));
        assertEquals("Get", text(view, R.id.admob_native_btn));
        provider.removeListener(listener);
    }
}
