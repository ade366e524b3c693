package com.welrolin.screenrecorder.live.rtmp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welrolin.screenrecorder.R;

/**
 * Help for RTMP lives in two pages: where to find a server address and stream key, then how to
 * start. start's page picks the first page shown.
 */
public class RTMPHelpActivity extends AppCompatActivity implements View.OnClickListener {

    private View firstPage;
    private View secondPage;

    public static void start(Context context, int page) {
        Intent intent = new Intent(context, RTMPHelpActivity.class);
        intent.putExtra("HelpPage", page);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtmp_help);
        firstPage = findViewById(R.id.help_page_first);
        secondPage = findViewById(R.id.help_page_second);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.next_tv).setOnClickListener(this);
        // Any page value but 1, missing included, opens the first page.
        showNextPage(getIntent().getIntExtra("HelpPage", 0) == 1);
    }

    /** true shows the second page, false the first. */
    public void showNextPage(boolean next) {
        // Exactly one page shows at a time.
        firstPage.setVisibility(next ? View.GONE : View.VISIBLE);
        secondPage.setVisibility(next ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_tv) {
            showNextPage(true);
        } else if (v.getId() == R.id.back_iv) {
            // Back on the second page returns to the first; only on the first does it close the
            // screen.
            if (secondPage.getVisibility() == View.VISIBLE) {
                showNextPage(false);
            } else {
                finish();
            }
        }
    }
}
