package com.welrolin.videoglitch.application;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen base of the live settings screens: the back key goes through onBackAction, which a
 * screen extends to hand on its choice; by default the screen closes.
 */
public class AppActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Back always goes through onBackAction, so screens override that and not this.
        onBackAction();
    }

    public void onBackAction() {
        finish();
    }
}
