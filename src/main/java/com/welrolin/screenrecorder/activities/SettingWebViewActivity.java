package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.welrolin.screenrecorder.utils.ServerConfig;

/** Shows a page of the app's site in the app; extra "content" names it ("Policy": privacy policy). */
public class SettingWebViewActivity extends Activity {
    static final String POLICY_URL = "https://site.example/website/privacypolicy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        if ("Policy".equals(getIntent().getStringExtra("content"))) {
            webView.loadUrl(ServerConfig.replaceDomain(POLICY_URL));
        }
    }
}
