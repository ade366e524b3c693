/*
 * Scrolling page showing the subscription terms text, built in code without a layout file.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;

/** The terms of the Pro subscriptions, opened from the Pro screen's terms link. */
public class IAPDetailActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, IAPDetailActivity.class);
        // NEW_TASK is added only for contexts that are not an Activity, since those cannot start
        // an activity without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // 16 dp converted to pixels: at density 1.5 that is 24 px, and the cast drops any
        // fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.iap_detail_terms);
        // The ScrollView holds the single TextView, so long terms scroll as a whole.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
