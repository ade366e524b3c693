package com.jalralin.instashot.fragment.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalralin.utils.EventBusHelper;

import unnamed.BasePresenter;
import unnamed.FragmentHelper;

/**
 * A screen part with a presenter: the fragment is the presenter's view. The presenter is made
 * when the fragment's view is made and follows the fragment's life until the view goes.
 */
public abstract class CommonMvpFragment<V, P extends BasePresenter<V>> extends CommonFragment {
    protected P presenter;
    protected Context context;
    /** The same presenter, host, context and bus under the names the video panels use. */
    protected P mPresenter;
    protected AppCompatActivity mActivity;
    protected Context mContext;
    protected EventBusHelper mEventHelper;

    public CommonMvpFragment() {
        // These are copied from CommonFragment's fields when the fragment is constructed. Later
        // changes to those fields do not show here.
        context = contextWrapper;
        mContext = contextWrapper;
        mEventHelper = eventHelper;
    }

    protected abstract P createPresenter(@NonNull V view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set after super.onAttach, so it takes the activity CommonFragment holds once attached.
        mActivity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast is unchecked. A subclass that does not implement V fails only later, when the
        // presenter uses its view.
        presenter = createPresenter((V) this);
        mPresenter = presenter;
        // savedInstanceState is null on a fresh start and holds the presenter's saved state on a
        // restore.
        presenter.onCreate(activity.getIntent(), getArguments(), savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter exists only from onViewCreated on, so callbacks before that, or in a
        // fragment with no view, skip it.
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // The presenter ends with the view, not with the fragment. A recreated view gets a new
            // presenter.
            presenter.onDestroy();
        }
    }

    /** The back press, under the name the pages override; the children are asked by default. */
    public boolean interceptBackPressed() {
        // By default this defers to CommonFragment's handling, which asks the children.
        return super.onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Routed through interceptBackPressed, so subclasses override that one.
        return interceptBackPressed();
    }

    // ---- FragmentView: the calls presenters make on their screen part

    public boolean isFragmentAttached(Class<?> cls) {
        // False while no activity is attached.
        return activity != null && FragmentHelper.findFragment(activity, cls) != null;
    }

    /** Closes the screen part of the class (presenters call it with their own on close). */
    public void startFragment(Class<?> cls) {
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Only a part added with its class name as its tag is found.
        Fragment fragment = fm.findFragmentByTag(cls.getName());
        if (fragment != null) {
            // Allowing state loss keeps a close after onSaveInstanceState from throwing, though
            // the removal may be lost on a restore.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
