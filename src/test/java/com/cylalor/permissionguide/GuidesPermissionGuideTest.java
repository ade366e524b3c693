/*
 * Robolectric tests of the permission guides. They cover picking a vendor guide from the Build
 * fields, and resolving a guide's intent only once its target activity is registered with the
 * shadow package manager. They also cover the manager opening the protect screen, downloading and
 * unzipping a guide archive from a local GuideServer, and paging through the steps in
 * PermissionGuideActivity. Several tests write static or singleton state:
 * GuideDownloader.downloadUrl, and PermissionGuideManager's cacheDir and activeGuide. Any test
 * that needs that state sets it itself.
 */
package com.cylalor.permissionguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cylalor.permissionguide.activity.PermissionGuideActivity;
import com.cylalor.permissionguide.devices.HuaWei;
import com.cylalor.permissionguide.devices.Other;
import com.cylalor.permissionguide.devices.XiaoMi;
import com.cylalor.permissionguide.utils.GuideDownloader;
import com.cylalor.permissionguide.utils.PermissionUtils;

import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.live.LiveTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import guideserver.GuideServer;
import unnamed.GuideInfo;
import unnamed.GuideResult;
import unnamed.PermissionGuideConfig;

/**
 * A plain Application replaces the app's own, so app startup code does not run here. Only the
 * settings-row test overrides this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuidesPermissionGuideTest {
    /**
     * Each test gets a fresh folder, and JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A guide offers an intent only when something resolves it, so each test registers the exact
     * component it expects. With addActivityIfNotPresent, calling this twice for the same
     * component is harmless.
     */
    private void installActivity(String pack, String cls) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pack, cls));
    }

    @Test
    public void picksTheVendorGuideByManufacturerThenBrand() {
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(PermissionUtils.getDeviceGuide(app) instanceof XiaoMi);
        // With "unknown" as the manufacturer, the brand alone has to pick the guide.
        ShadowBuild.setManufacturer("unknown");
        ShadowBuild.setBrand("HUAWEI");
        assertTrue(PermissionUtils.getDeviceGuide(app) instanceof HuaWei);
        // The brand set above is still in place, yet the generic guide is expected. A named
        // manufacturer decides even when no vendor guide matches it.
        ShadowBuild.setManufacturer("Nokia");
        assertTrue(PermissionUtils.getDeviceGuide(app) instanceof Other);
    }

    @Test
    public void vendorGuideTakesTheFirstLaunchableSlot() {
        // nothing installed: no guide
        assertNull(new XiaoMi(app).getAutoStartGuide(app));
        // Once the component is registered, the same lookup that returned null now succeeds. The
        // result records the matched slot as index and guideType.
        installActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        GuideResult auto = new XiaoMi(app).getAutoStartGuide(app);
        assertEquals(2, auto.guideType);
        assertEquals(1, auto.index);
        assertEquals("com.miui.securitycenter", auto.intent.getComponent().getPackageName());
        // The flag is required because the intent is started from a non-activity context, here the
        // application.
        assertTrue((auto.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // HuaWei's slot 2 needs EMUI 5, which this device does not report
        installActivity("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
        assertNull(new HuaWei(app).getAutoStartGuide(app));
        // The protect guide needs only its own activity. Its result also carries the layout of the
        // dialog that explains the step.
        installActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        GuideResult protect = new HuaWei(app).getProtectGuide(app);
        assertEquals(R.layout.pg_dialog_pm_huawei_protect_app_guide, protect.layoutId);
    }

    @Test
    public void managerShowsTheProtectGuideOfTheDevice() {
        ShadowBuild.setManufacturer("Xiaomi");
        // Registers the screen this vendor's protect guide points at, so hasGuide and show have a
        // target.
        installActivity("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        PermissionGuideConfig config = new PermissionGuideConfig();
        config.appName = "Recorder";
        // a manager of its own: the app's one reads the device once, maybe in an earlier test
        PermissionGuideManager manager = new PermissionGuideManager();
        // The config's appName is set before init and handed to the guides.
        manager.init(app, config);
        // Of the three flags, only the middle one is set, matching the protect screen the test
        // then expects to open.
        assertTrue(manager.hasGuide(app, false, true, false));
        manager.show(app, false, true, false, false);
        // The shadow application records each startActivity call, and getNextStartedActivity pops
        // the oldest one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.powerkeeper.ui.HiddenAppsConfigActivity", started.getComponent().getClassName());
        // The intent names this app through the package_name extra, so the opened screen knows
        // which app to configure.
        assertEquals(app.getPackageName(), started.getStringExtra("package_name"));
    }

    /**
     * Builds a guide archive in memory. It holds info.json, listing three protect_app steps that
     * each name an image, plus those three images with placeholder bytes. The three steps are why
     * the pager tests expect three pages.
     */
    private byte[] guideZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("info.json"));
            zip.write(("{\"version\":1,\"protect_app\":[{\"step\":1,\"title\":\"Open battery\",\"image\":\"s1.png\"},"
                    + "{\"step\":2,\"title\":\"Apps\",\"image\":\"s2.png\"},"
                    + "{\"step\":3,\"title\":\"Allow\",\"image\":\"s3.png\"}]}").getBytes("UTF-8"));
            for (String name : new String[]{"s1.png", "s2.png", "s3.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(new byte[]{1, 2, 3});
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void downloadsAndUnzipsTheGuideFromTheConfiguredServer() throws Exception {
        // Serves guideZip() for the given package, and records each request it receives in
        // requests.
        GuideServer server = new GuideServer("com.samsung.android.sm", guideZip());
        try {
            // downloadUrl is static, so pointing it at the local server redirects every later
            // download in this JVM too.
            GuideDownloader.downloadUrl = server.url();
            String dir = tmp.newFolder("pg").getAbsolutePath();
            // The callback may arrive on another thread. The latch makes the test wait up to 10 s,
            // and the one-element array carries the outcome out of the anonymous class.
            CountDownLatch done = new CountDownLatch(1);
            final String[] result = new String[1];
            GuideDownloader.getInstance().downloadGuideZip(app, dir, GuideDownloader.getInstance().getZipFileName(),
                    "com.samsung.android.sm", new GuideDownloader.Callback() {
                        @Override
                        public void onSuccess() {
                            result[0] = "ok";
                            done.countDown();
                        }

                        @Override
                        public void onFailure(String cause) {
                            result[0] = cause;
                            done.countDown();
                        }
                    });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals("ok", result[0]);
            // Success alone is not enough: the archive must also have been unzipped into dir.
            assertTrue(new File(dir, "info.json").isFile());
            // The first recorded request must carry the package the guide was asked for.
            assertTrue(server.requests.get(0).contains("com.samsung.android.sm"));
        } finally {
            // Stops the server in finally, so a failed assertion does not leave its port open.
            server.stop();
        }
    }

    /**
     * This test alone runs with the app's real Application, because launching MainActivity needs
     * its startup work.
     */
    @Test
    @Config(application = com.welrolin.screenrecorder.application.XRecorderApplication.class)
    public void theSettingsBatteryRowGetsTheSamsungGuideAndItsLastPageOpensTheBatteryScreen() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        installActivity("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
        GuideServer server = new GuideServer("com.samsung.android.lool", guideZip());
        try {
            GuideDownloader.downloadUrl = server.url();
            MainActivity main = StartLaunchTest.launch();
            // Selecting tab 4 is what starts the guide download in this flow. The polling below
            // waits for its result.
            main.selectTab(4);
            // The downloader unzips into the pg folder under the activity's cache dir, and
            // info.json appearing there marks the end of the download.
            assertTrue(LiveTestSupport.waitUntil(() -> new File(main.getCacheDir(), "pg/info.json").isFile()));
            assertTrue(server.requests.get(0).contains("com.samsung.android.lool"));

            // Tapping the battery row starts PermissionGuideActivity.
            main.findViewById(com.welrolin.screenrecorder.R.id.battery_rl).performClick();
            Intent guide = LiveTestSupport.nextStarted(main.getApplication(), PermissionGuideActivity.class);
            // The activity is built with the captured intent, so it sees the same extras it would
            // on a device.
            PermissionGuideActivity activity = Robolectric.buildActivity(PermissionGuideActivity.class, guide).setup().get();
            // Three pages, one per step in info.json.
            assertEquals(3, ((ViewPager) activity.findViewById(R.id.pg_guide_view_pager)).getAdapter().getCount());
            // Next, Next: the third page shows Set up in place of Next, and Set up opens the battery screen
            View next = activity.findViewById(R.id.layout_vp_next);
            next.performClick();
            next.performClick();
            assertEquals(View.GONE, next.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_setup).getVisibility());
            activity.findViewById(R.id.btn_setup).performClick();
            // The last page's button starts the battery activity registered above.
            assertEquals("com.samsung.android.sm.ui.battery.BatteryActivity",
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void guideActivityPagesTheDownloadedSteps() throws Exception {
        File dir = tmp.newFolder("pg");
        // The archive is placed where the activity looks for it, under the name
        // guide_instruction.zip, so no download takes place.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "guide_instruction.zip"))) {
            out.write(guideZip());
        }
        // The guide is built by hand with a layout and an intent. The activity will show that
        // layout and start that intent.
        GuideInfo guide = new GuideResult(1, "Samsung");
        guide.layoutId = R.layout.pg_samsung_guide_common;
        guide.intent = new Intent("android.settings.BATTERY_SAVER_SETTINGS");
        // Both fields of the singleton are set directly. The activity below is built without an
        // intent and takes its guide from them.
        PermissionGuideManager.getInstance().cacheDir = dir.getAbsolutePath();
        PermissionGuideManager.getInstance().activeGuide = guide;

        PermissionGuideActivity activity = Robolectric.buildActivity(PermissionGuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pg_guide_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        activity.findViewById(R.id.btn_setup).performClick();
        // The setup button starts the guide's own intent, here the battery saver settings action.
        assertEquals("android.settings.BATTERY_SAVER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
