package com.jalralin.instashot.fragment.common;

import androidx.annotation.Nullable;

import unnamed.BasePresenter;

/**
 * A presenter's fragment that finds its helpers in its host (target, parent or activity).
 */
public abstract class BaseMvpFragment<V, P extends BasePresenter<V>> extends CommonMvpFragment<V, P> {

    /** The target fragment, parent fragment or activity that is an instance of the class. */
    @Nullable
    protected <T> T findInstances(Class<T> clazz) {
        // Null when none of the target, parent or activity is an instance of the class.
        return findTarget(clazz);
    }
}
