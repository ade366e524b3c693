/*
 * Shows a guide screen for the show-touch feature, made of a description, three WebViews that each
 * load one animated image, two collapsible sections and a set of text rows giving per-manufacturer
 * menu paths. initData looks up every view, styles the toolbar, wires the click listeners, builds
 * the shared WebViewClient and stores a preference flag saying the page was opened. initViews
 * reads descTv, the WebViews and webClient, which initData assigns, so it has to run after
 * initData. When any WebView reports a load error, the shared client blanks it and showErrorFor
 * replaces it with its matching error view. onPause and onResume pass the lifecycle on to each
 * WebView that exists.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

/**
 * ShowTouch 功能引导页面
 */
public class ShowTouchGuideActivity extends AppActivity implements View.OnClickListener {

    private TextView descTv;
    private WebView showTouchWeb;
    private WebView openTouchWeb;
    private WebView openDevelopWeb;
    /**
     * Error placeholders, one per WebView; showErrorFor makes one visible and hides its WebView
     * after a failed load.
     */
    private View openTouchError;
    private View openDevelopError;
    private View showTouchError;
    /**
     * Header row and arrow icon of the first collapsible section; a click on either toggles
     * yesContentLl, and the icon switches between the unfold and collapse images.
     */
    private ImageView yesUnfoldIv;
    private View yesUnfoldLl;
    private View yesContentLl;
    /**
     * Same arrangement for the second collapsible section, which toggles noContentLl.
     */
    private ImageView noUnfoldIv;
    private View noUnfoldLl;
    private View noContentLl;
    /**
     * Each of these rows shows one quoted menu path, built by setStepText, for a different
     * manufacturer's settings screens.
     */
    private TextView generalExampleTv;
    private TextView samsungTv;
    private TextView oppoTv;
    private TextView huaweiTv;
    private TextView xiaomiTv;
    private TextView pixelTv;
    private TextView motorolaTv;
    private TextView asusTv;
    private TextView lgTv;
    /**
     * One client shared by all three WebViews, so an error in any of them reaches the same
     * onReceivedError handler; it stays null until initData builds it.
     */
    private WebViewClient webClient;
    private Toolbar toolbar;


    /**
     * From an Activity the intent is started directly; any other context, such as a service, has
     * no task to join, so the intent gets FLAG_ACTIVITY_NEW_TASK and is started through
     * DisplayUtils.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ShowTouchGuideActivity.class);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivityFromContext(context, intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_touch_guide;
    }

    @Override
    public void initViews() {
        // The description string takes the app name as its format argument.
        descTv.setText(getString(R.string.show_touch_desc, getString(R.string.app_name)));

        //Web
        setupShowTouchWeb();
        // Each setup method attaches webClient, so it must already exist here; otherwise load
        // errors would not reach showErrorFor.
        setupOpenTouchWeb();
        setupOpenDevelopWeb();

        //general
        setStepText(generalExampleTv,
                getString(R.string.settings), getString(R.string.about_phone), getString(R.string.build_number));
        // Later rows add extra menu levels between settings and the last step, and two rows end on
        // a version string with a fixed prefix instead of the build number.
        setStepText(samsungTv,
                getString(R.string.settings), getString(R.string.about_phone), getString(R.string.software_information), getString(R.string.build_number));
        setStepText(oppoTv,
                getString(R.string.settings), getString(R.string.about_phone), getString(R.string.version_phone), getString(R.string.build_number));

        //huawei
        setStepText(huaweiTv,
                getString(R.string.settings), getString(R.string.system), getString(R.string.about_phone), getString(R.string.build_number));

        //xiaomi
        setStepText(xiaomiTv,
                getString(R.string.settings), getString(R.string.my_devices), getString(R.string.all_specs), "MIUI " + getString(R.string.version_phone));

        //Google Pixel
        setStepText(pixelTv,
                getString(R.string.settings), getString(R.string.about_phone), getString(R.string.build_number));

        //MOTOROLA
        setStepText(motorolaTv,
                getString(R.string.settings), getString(R.string.about_phone), "ZUI " + getString(R.string.version_phone));

        //ASUS
        setStepText(asusTv,
                getString(R.string.settings), getString(R.string.about_phone), getString(R.string.software_information), getString(R.string.build_number));

        //LG
        setStepText(lgTv,
                getString(R.string.settings), getString(R.string.about_phone), getString(R.string.software_information), getString(R.string.build_number));

    }

    // Joins the steps as "a" > "b" > "c"
    private void setStepText(TextView tv, String... steps) {
        // Starts empty, so a call with no steps sets the TextView to an empty string.
        String strHtml = "";
        StringBuilder sb = new StringBuilder(strHtml);

        // Each step is wrapped in double quotes, and every step after the first is preceded by a
        // separator; for example, steps Settings and Build number give "Settings" > "Build
        // number".
        for (int i = 0; i < steps.length; i++) {
            if (i > 0) {
                sb.append(" > ");
            }
            sb.append("\"").append(steps[i]).append("\"");
            // strHtml is refreshed after every step, so after the loop it holds the whole joined
            // text.
            strHtml = sb.toString();
        }
        tv.setText(strHtml);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The status bar color is set only on API 23 (M) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.color_F5F5F5));
        }
        //FindViewById
        {
            // All views are looked up first, because the toolbar setup, the listeners below and
            // initViews all read these fields.
            descTv = findViewById(R.id.top_desc_tv);
            showTouchWeb = findViewById(R.id.show_touch_web);
            //Step
            yesUnfoldLl = findViewById(R.id.yes_unfold_ll);
            yesUnfoldIv = findViewById(R.id.yes_unfold_iv);
            yesContentLl = findViewById(R.id.yes_content_ll);
            openTouchWeb = findViewById(R.id.open_touch_web);
            noUnfoldLl = findViewById(R.id.no_unfold_ll);
            noUnfoldIv = findViewById(R.id.no_unfold_iv);
            noContentLl = findViewById(R.id.no_content_ll);
            openDevelopWeb = findViewById(R.id.open_develop_web);
            //error
            showTouchError = findViewById(R.id.show_touch_error);
            openTouchError = findViewById(R.id.open_touch_error);
            openDevelopError = findViewById(R.id.open_develop_error);
            //no
            generalExampleTv = findViewById(R.id.general_example_tv);
            samsungTv = findViewById(R.id.samsung_tv);
            oppoTv = findViewById(R.id.oppo_tv);
            huaweiTv = findViewById(R.id.huawei_tv);
            xiaomiTv = findViewById(R.id.xiaomi_tv);
            pixelTv = findViewById(R.id.pixel_tv);
            motorolaTv = findViewById(R.id.motorola_tv);
            asusTv = findViewById(R.id.asus_tv);
            lgTv = findViewById(R.id.lg_tv);
        }
        //Toolbar
        {
            // getSupportActionBar is used without a null check; it returns the bar backed by this
            // toolbar because setSupportActionBar runs just before it.
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.color_4D4D4D));
            toolbar.setBackgroundColor(getResources().getColor(R.color.color_F5F5F5));
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_black_back);
            actionBar.setTitle(R.string.show_touch);
        }
        //Step
        {
            // The row and its arrow icon share this listener, and onClick maps either id to the
            // same toggle.
            yesUnfoldLl.setOnClickListener(this);
            yesUnfoldIv.setOnClickListener(this);
            noUnfoldLl.setOnClickListener(this);
            noUnfoldIv.setOnClickListener(this);
        }
        webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside a WebView is loaded in that same view, and returning
                // true keeps the system from handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                errorResponse.getStatusCode();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only an error with a non-empty description blanks the page with about:blank and
                // swaps the view for its placeholder; an error with an empty description leaves
                // the view as it is.
                if (!TextUtils.isEmpty(description)) {
                    view.loadUrl("about:blank");
                    showErrorFor(view);
                }
            }
        };
        //Mark
        PrefsUtils.getPrefs(this).edit().putBoolean("HaveEnterShowTouchGuidePage", true).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the screen is finishing, the menu event is reported as not handled and is not
        // passed on.
        if (isFinishing()) {
            return false;
        }
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen; the event
        // still goes to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Setup shared with the other two WebViews: an empty progress callback, the shared client,
     * JavaScript on, zoom off, wide viewport and a single-column layout, then the image load.
     */
    private void setupOpenDevelopWeb() {
        openDevelopWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }
        });
        openDevelopWeb.setWebViewClient(webClient);
        openDevelopWeb.setInitialScale(3);
        WebSettings settings = openDevelopWeb.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // loadUrl starts the fetch at once; a failure comes back through webClient.onReceivedError
        // and switches this view to openDevelopError.
        openDevelopWeb.loadUrl("https://media.example/app/show_touch/images/open_develop.gif");

    }


    /**
     * Same setup as setupOpenDevelopWeb, but for openTouchWeb and its image.
     */
    private void setupOpenTouchWeb() {
        openTouchWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }
        });
        openTouchWeb.setWebViewClient(webClient);
        openTouchWeb.setInitialScale(3);
        WebSettings settings = openTouchWeb.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        openTouchWeb.loadUrl("https://media.example/app/show_touch/images/open_show_touch.gif");

    }

    /**
     * Same setup again for showTouchWeb, whose errors switch it to showTouchError.
     */
    private void setupShowTouchWeb() {
        showTouchWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }
        });
        showTouchWeb.setWebViewClient(webClient);
        showTouchWeb.setInitialScale(3);
        WebSettings settings = showTouchWeb.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        showTouchWeb.loadUrl("https://media.example/app/show_touch/images/show_touch_effect.gif");
    }

    /**
     * Matches by reference against the three WebView fields; a view that is none of them changes
     * nothing.
     */
    private void showErrorFor(WebView view) {
        if (view == showTouchWeb) {
            showTouchWeb.setVisibility(View.GONE);
            showTouchError.setVisibility(View.VISIBLE);
        } else if (view == openTouchWeb) {
            openTouchWeb.setVisibility(View.GONE);
            openTouchError.setVisibility(View.VISIBLE);

        } else if (view == openDevelopWeb) {
            openDevelopWeb.setVisibility(View.GONE);
            openDevelopError.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The null checks cover a pause that comes before initData has assigned the WebViews.
        if (showTouchWeb != null) {
            showTouchWeb.onPause();
        }
        if (openTouchWeb != null) {
            openTouchWeb.onPause();
        }
        if (openDevelopWeb != null) {
            openDevelopWeb.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes each WebView that onPause paused, with the same null checks.
        if (showTouchWeb != null) {
            showTouchWeb.onResume();
        }
        if (openTouchWeb != null) {
            openTouchWeb.onResume();
        }
        if (openDevelopWeb != null) {
            openDevelopWeb.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view fall through to the empty default.
        switch (v.getId()) {
            case R.id.yes_unfold_ll:
            case R.id.yes_unfold_iv:
                toggleYesContent();
                break;
            case R.id.no_unfold_ll:
            case R.id.no_unfold_iv:
                toggleNoContent();
                break;
            default:
        }
    }

    private void toggleNoContent() {
        // Any state other than VISIBLE, including INVISIBLE, counts as collapsed and is expanded.
        if (noContentLl.getVisibility() == View.VISIBLE) {
            noContentLl.setVisibility(View.GONE);
            noUnfoldIv.setImageResource(R.drawable.ic_unfold);
        } else {
            noContentLl.setVisibility(View.VISIBLE);
            noUnfoldIv.setImageResource(R.drawable.ic_collapse);
        }
    }

    private void toggleYesContent() {
        // Same toggle as toggleNoContent, applied to the first section and its icon.
        if (yesContentLl.getVisibility() == View.VISIBLE) {
            yesContentLl.setVisibility(View.GONE);
            yesUnfoldIv.setImageResource(R.drawable.ic_unfold);
        } else {
            yesContentLl.setVisibility(View.VISIBLE);
            yesUnfoldIv.setImageResource(R.drawable.ic_collapse);
        }
    }
}
