/*
 * Fills two text views of one layout from the launching intent: the extra "content" equal to
 * "Legal" picks the legal title and text, while anything else, or no extra, shows the app name and
 * its version.
 */
package com.cody.evrato.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;

/**
 * The about screen: the app and its version, or, opened with content "Legal", the legal notice.
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView title = findViewById(R.id.about_title);
        TextView content = findViewById(R.id.about_content);
        // Comparing from the literal keeps a missing extra, which is null, on the version branch.
        if ("Legal".equals(getIntent().getStringExtra("content"))) {
            title.setText(R.string.about_legal_title);
            content.setText(R.string.about_legal_text);
        } else {
            title.setText(R.string.app_name);
            // Starts empty so the version line still shows, with an empty version, when the
            // package lookup fails.
            String version = "";
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            content.setText(getString(R.string.about_version, version));
        }
    }
}
