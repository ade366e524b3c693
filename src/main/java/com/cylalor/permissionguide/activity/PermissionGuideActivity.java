/*
 * Shows one permission guide, taken from the manager's activeGuide, inside a host layout whose
 * stub is replaced by the guide's own layout. Vendor layouts only get the app name and icon filled
 * in. The common layout instead loads pages from the downloaded guide data into a swipeable pager,
 * or shows three fixed tips when no pages exist. The setup button opens the guide's settings
 * intent and the close button finishes; taps, the open event and the launch outcome are reported
 * to the stats reporter, and after a setup tap, returning finishes the activity unless a pager is
 * on screen.
 */
package com.cylalor.permissionguide.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.cylalor.permissionguide.PermissionGuideManager;
import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.utils.GuideDownloader;
import com.cylalor.permissionguide.utils.PermissionUtils;
import com.cylalor.permissionguide.utils.StatsReporter;
import com.cylalor.permissionguide.widget.viewpager.GuidePage;
import com.cylalor.permissionguide.widget.viewpager.GuidePageView;
import com.cylalor.permissionguide.widget.viewpager.GuidePagerAdapter;
import com.cylalor.permissionguide.widget.viewpager.PageAdapterCallback;
import com.cylalor.permissionguide.widget.viewpager.PageProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

import unnamed.GuideInfo;

public class PermissionGuideActivity extends AppCompatActivity {

    GuideInfo guide;
    ViewPager viewPager = null;
    /**
     * Set on the setup tap so onResume can close the screen when the user returns from settings.
     */
    boolean setupClicked = false;
    /**
     * Stays -1 until onCreate copies the guide's layout; it also picks the label that onStart
     * reports.
     */
    private int layoutId = -1;
    /**
     * Copied from the guide only for the common layout, and passed to parseGuideSteps.
     */
    private int guideType;

    private View.OnClickListener clickListener = new ButtonClickListener();

    class ButtonClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both buttons report the same label built from category, guide type and name; for
            // example, category battery, type 2 and name app give "battery_2_app". Only the event
            // name (setup or close) differs.
            if (v.getId() == R.id.btn_setup) {
                if (guide != null) {
                    StatsReporter.getInstance().report(PermissionGuideActivity.this, "PGuide", "" + guide.category + "_" + guide.guideType + "_" + guide.name, "setup", null);
                }
                setupClicked = true;
                handleSetup(true);
            } else if (v.getId() == R.id.close) {
                if (guide != null) {
                    StatsReporter.getInstance().report(PermissionGuideActivity.this, "PGuide", "" + guide.category + "_" + guide.guideType + "_" + guide.name, "close", null);
                }
                handleSetup(false);
            }
        }
    }

    /**
     * success=false just finishes. success=true opens the settings screen but leaves the activity
     * open, and onResume finishes it later if there is no pager. A launch that throws is caught,
     * so the activity stays up, and two events are reported: setup-failed and the exception class.
     */
    private void handleSetup(boolean success) {
        if (!success) {
            finish();
            return;
        }

        if (viewPager != null) {
            // Rewinds to the first page without animation, so the guide starts over when the user
            // comes back.
            viewPager.setCurrentItem(0, false);
        }

        try {
            startActivity(guide.intent);
            if (guide != null) {
                StatsReporter.getInstance().report(PermissionGuideActivity.this, "PGuide", guide.category + "_" + guide.guideType + "_" + guide.name, "setup-success", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.getInstance().report(PermissionGuideActivity.this, "PGuide", guide.category + "_" + guide.guideType + "_" + guide.name, "setup-failed", null);
            StatsReporter.getInstance().report(PermissionGuideActivity.this, "PGuide", guide.category + "_" + guide.guideType + "_" + guide.name, "exception-" + e.getClass().getName(), null);
        }
    }

    public static void lockPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced only on small screens below API 26; large screens and newer systems
        // keep their orientation.
        if (!PermissionUtils.isLargeScreen(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            lockPortrait(this);
        }

        // The manager must set activeGuide before this activity starts; with none set there is
        // nothing to show.
        guide = PermissionGuideManager.getInstance().activeGuide;
        if (guide == null) {
            finish();
            return;
        }

        layoutId = guide.layoutId;

        // With no layout, the activity returns before setContentView and stays empty.
        if (layoutId == -1) {
            return;
        }

        setContentView(R.layout.pg_activity_permission);

        View inflated;
        ((ViewStub) findViewById(R.id.stub_import)).setLayoutResource(layoutId);
        inflated = ((ViewStub) findViewById(R.id.stub_import)).inflate();

        // These are looked up from the activity root, so the buttons may sit in either the host
        // layout or the guide layout.
        findViewById(R.id.btn_setup).setOnClickListener(clickListener);
        findViewById(R.id.close).setOnClickListener(clickListener);

        // The built-in vendor layouts only need the app name and icon from config, plus a
        // formatted step text where the layout has one.
        if (layoutId == R.layout.pg_dialog_pm_huawei_guide) {
            ((TextView) inflated.findViewById(R.id.tv_step2)).setText(getString(R.string.pg_permission_guide_huawei_popup_2,
                    PermissionGuideManager.getInstance().config.appName));
            ((TextView) inflated.findViewById(R.id.tv_appname)).setText(PermissionGuideManager.getInstance().config.appName);
            ((ImageView) inflated.findViewById(R.id.iv_icon)).setImageResource(PermissionGuideManager.getInstance().config.iconResId);
        } else if (layoutId == R.layout.pg_dialog_pm_huawei_protect_app_guide) {
            ((TextView) inflated.findViewById(R.id.tv_step)).setText(getString(R.string.pg_permission_guide_huawei_protect, PermissionGuideManager.getInstance().config.appName));
            ((TextView) inflated.findViewById(R.id.tv_appname)).setText(PermissionGuideManager.getInstance().config.appName);
            ((ImageView) inflated.findViewById(R.id.iv_icon)).setImageResource(PermissionGuideManager.getInstance().config.iconResId);
        } else if (layoutId == R.layout.pg_dialog_pm_xiaomi_guide) {
            ((TextView) inflated.findViewById(R.id.tv_appname)).setText(PermissionGuideManager.getInstance().config.appName);
            ((ImageView) inflated.findViewById(R.id.iv_icon)).setImageResource(PermissionGuideManager.getInstance().config.iconResId);
        } else if (layoutId == R.layout.pg_samsung_guide_common) {
            guideType = guide.guideType;
            // Pages come from guide data previously downloaded into the manager's cache directory.
            List<GuidePage> list = loadGuides(new File(PermissionGuideManager.getInstance().cacheDir));
            // With no pages, a guide that is not common skips the tutorial, opens the settings
            // screen and finishes. A common guide instead shows the fixed tip list with the pager
            // hidden.
            if (list.size() == 0) {
                if (!guide.isCommonGuide) {
                    handleSetup(true);
                    finish();
                    return;
                }
                LinearLayout llCommonLayout = inflated.findViewById(R.id.pg_battery_common_layout);
                llCommonLayout.setVisibility(View.VISIBLE);
                viewPager = inflated.findViewById(R.id.pg_guide_view_pager);
                viewPager.setVisibility(View.GONE);
                TextView tip1 = inflated.findViewById(R.id.pg_battery_opt_tip_1);
                TextView tip2 = inflated.findViewById(R.id.pg_battery_opt_tip_2);
                TextView tip3 = inflated.findViewById(R.id.pg_battery_opt_tip_3);
                // The bold and colour tags are passed as format arguments, so the resource strings
                // decide where they go, and Html.fromHtml then turns them into styling. Step 2
                // also gets the app name as its third argument.
                String tip1Str = getResources().getString(R.string.pg_battery_common_guide_step_1,passThrough("<font color = \"#FFAC00\"><b>"), passThrough("</b></font>"));
                String tip2Str = getResources().getString(R.string.pg_battery_common_guide_step_2,passThrough("<font color = \"#FFAC00\"><b>"), passThrough("</b></font>"), PermissionGuideManager.getInstance().config.appName);
                String tip3Str = getResources().getString(R.string.pg_battery_common_guide_step_3,passThrough("<font color = \"#FFAC00\"><b>"), passThrough("</b></font>"));
                // The fromHtml overload that takes flags only exists from API 24, so older systems
                // use the plain one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tip1.setText(Html.fromHtml(tip1Str,Html.FROM_HTML_MODE_LEGACY));
                    tip2.setText(Html.fromHtml(tip2Str,Html.FROM_HTML_MODE_LEGACY));
                    tip3.setText(Html.fromHtml(tip3Str,Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tip1.setText(Html.fromHtml(tip1Str));
                    tip2.setText(Html.fromHtml(tip2Str));
                    tip3.setText(Html.fromHtml(tip3Str));
                }
                // The tip view is a single screen, so the next button is hidden and the setup
                // button is shown with its own label.
                TextView vpNextTextView = inflated.findViewById(R.id.layout_vp_next);
                vpNextTextView.setVisibility(View.GONE);
                TextView btnSetup = inflated.findViewById(R.id.btn_setup);
                btnSetup.setVisibility(View.VISIBLE);
                btnSetup.setText(R.string.pg_battery_common_guide_setup);
            } else {
                setupViewPager(inflated, list);
            }
        }

    }

    /**
     * Fills the pager from the loaded pages, making a new GuidePageView for each page the adapter
     * asks for, and ties the dot indicator to the pager. The previous and next arrows move one
     * page at a time, and the page listener swaps the next arrow for the setup button on the last
     * page.
     */
    private void setupViewPager(View root, List<GuidePage> guidePages) {
        viewPager = root.findViewById(R.id.pg_guide_view_pager);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(viewPager);
        CircleIndicator indicator = root.findViewById(R.id.guide_page_indicator);
        pagerAdapter.setPages(guidePages, new PageAdapterCallback() {
            @Override
            public PageProvider getPageProvider() {
                return createPageView();
            }

            public GuidePageView createPageView() {
                return new GuidePageView();
            }
        });

        indicator.setViewPager(viewPager);

        View btnSetup = root.findViewById(R.id.btn_setup);
        View previousView = root.findViewById(R.id.iv_previous);
        View nextView = root.findViewById(R.id.layout_vp_next);

        previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewPager.getCurrentItem();
                // Does nothing on the first page.
                if (pos > 0) {
                    viewPager.setCurrentItem(pos - 1);
                }
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewPager.getCurrentItem();
                // The page count here is viewPager.getChildCount(), the number of attached child
                // views; the adapter keeps every page attached, so it is the page count.
                if (pos < viewPager.getChildCount() - 1) {
                    viewPager.setCurrentItem(pos + 1);
                }
            }
        });

        // onPageSelected does not run for a sole page, so the one-page state is set up here: no
        // arrows, and the setup button shown at once.
        if (guidePages.size() == 1) {
            previousView.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
            btnSetup.setVisibility(View.VISIBLE);
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example with 3 pages: position 0 hides previous and shows next; position 1 shows
                // both arrows and hides setup; position 2 shows previous and setup and hides next.
                // With one child, both arrows hide and setup shows.
                int pageNum = viewPager.getChildCount();
                if (pageNum > 1) {
                    if (position == 0) {
                        //page1
                        previousView.setVisibility(View.GONE);
                    } else {
                        //page2-...
                        previousView.setVisibility(View.VISIBLE);
                    }

                    if (position == pageNum - 1) {
                        btnSetup.setVisibility(View.VISIBLE);
                        nextView.setVisibility(View.GONE);
                    } else {
                        btnSetup.setVisibility(View.GONE);
                        nextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    previousView.setVisibility(View.GONE);
                    nextView.setVisibility(View.GONE);
                    btnSetup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads the guide JSON from dir and lets the downloader append the steps for this guideType to
     * a fresh list. An empty list sends onCreate down the no-page path.
     */
    private List<GuidePage> loadGuides(File dir) {
        List<GuidePage> list = new ArrayList();
        JSONObject object = GuideDownloader.getInstance().readGuideInfo(dir);
        GuideDownloader.getInstance().parseGuideSteps(object, list, dir, guideType);
        return list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from settings closes the built-in layouts and the tip view, while a pager
        // screen stays open.
        if (viewPager == null && setupClicked) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // One label is reported for the common downloaded-page layout and another for every other
        // layout, including layoutId -1, as open-<label>.
        String type = "内置";
        if (layoutId == R.layout.pg_samsung_guide_common) {
            type = "资源";
        }
        if (guide != null) {
            StatsReporter.getInstance().report(PermissionGuideActivity.this, "PGuide", guide.category + "_" + guide.guideType + "_" + guide.name, "open-" + type, null);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns its argument unchanged.
     */
    private String passThrough(String passThrough) {
        return passThrough;
    }
}
