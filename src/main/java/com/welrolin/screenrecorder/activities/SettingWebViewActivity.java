/*
 * Shows a page in the WebView of activity_setting_web_view, with a back icon that closes the
 * screen.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.ServerConfig;

/** Shows a page of the app's site in the app; extra "content" names it ("Policy": privacy policy). */
public class SettingWebViewActivity extends Activity {
    static final String POLICY_URL = "https://site.example/website/privacypolicy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_web_view);
        findViewById(R.id.back_iv).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // Only the "Policy" value is handled. Any other or missing content extra leaves the title
        // and WebView as the layout has them, and no page loads.
        if ("Policy".equals(getIntent().getStringExtra("content"))) {
            ((TextView) findViewById(R.id.title_tv)).setText(R.string.policy);
            webView.loadUrl(ServerConfig.replaceDomain(POLICY_URL));
        }
    }
}
