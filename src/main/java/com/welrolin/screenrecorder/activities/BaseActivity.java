package com.welrolin.screenrecorder.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen template: the subclass names its layout; initData (some subclasses name it initDatas)
 * reads the extras and looks up the views, then initViews fills them.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void initViews();

    public void initData(@Nullable Bundle savedInstanceState) {
        // The default only forwards; a subclass overriding initData without super skips initDatas.
        initDatas(savedInstanceState);
    }

    public void initDatas(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initData, so view lookups made there find the views.
        setContentView(getLayoutId());
        initData(savedInstanceState);
        initViews();
    }
}
