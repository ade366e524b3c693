/*
 * Opens a url in an in-app WebView with JavaScript on, titled by the given title or, when that is
 * empty, by the url itself. start and startWithTitle pass both values through intent extras that
 * onCreate reads. The back key walks the WebView's history before it leaves the activity.
 */
package com.welrolin.screenrecorder.live.sdk.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrolin.screenrecorder.R;

/**
 * Shows a web page of the live platforms (dashboard, policy, terms) inside the app.
 */
public class LiveWebViewActivity extends AppCompatActivity {

    private WebView webView;

    public static void start(Context context, String url) {
        startWithTitle(context, url, null);
    }

    public static void startWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, LiveWebViewActivity.class);
        intent.putExtra("WebUrl", url);
        intent.putExtra("WebTitle", title);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_web_view);
        String url = getIntent().getStringExtra("WebUrl");
        String title = getIntent().getStringExtra("WebTitle");
        ((TextView) findViewById(R.id.title_tv)).setText(TextUtils.isEmpty(title) ? url : title);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // With no url, nothing is loaded and the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through visited pages first; only when no history is left does it close the
        // activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
