package com.welrolin.screenrecorder.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * BaseActivity with two hooks: onAppReady once the screen is set up, and onBackKey for the back
 * key.
 */
public abstract class BaseActivity2 extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass may finish during setup; then onAppReady is skipped.
        if (!isFinishing()) {
            onAppReady();
        }
    }

    /** Called once at the end of onCreate, when the screen is not already closing. */
    public void onAppReady() {
    }

    @Override
    public void onBackPressed() {
        // Every back press goes through onBackKey, so a subclass overrides that one hook instead.
        onBackKey();
    }

    /** The back key; by default the screen closes. */
    public void onBackKey() {
        super.onBackPressed();
    }
}
