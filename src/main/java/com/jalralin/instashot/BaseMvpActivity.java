package com.jalralin.instashot;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.advertisement.card.VideoAdManager;

import unnamed.BasePresenter;

/**
 * A screen with a presenter: the activity is the presenter's view; the presenter follows the
 * activity's life.
 */
public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends BaseActivity {
    protected P presenter;

    protected abstract P createPresenter(@NonNull V view);

    protected abstract int getLayoutId();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout and presenter exist and always unregistered in onDestroy,
        // so each registration has a matching removal.
        VideoAdManager.getInstance().registerLifecycle(this);
        setContentView(getLayoutId());
        // The cast is not checked here; it holds only if the subclass implements V.
        presenter = createPresenter((V) this);
        presenter.onCreate(getIntent(), getIntent().getExtras(), savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoAdManager.getInstance().unregisterLifecycle(this);
        // Only this call guards against a missing presenter, in case onCreate ended before
        // createPresenter returned.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
