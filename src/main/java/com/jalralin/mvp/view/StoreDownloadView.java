package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.StoreDownloadPresenter;

import java.util.List;

import unnamed.FragmentView;

/**
 * Lists downloadable store elements for StoreDownloadPresenter.
 */
public interface StoreDownloadView extends FragmentView<StoreDownloadPresenter> {
    void showDownloadItems(List<StoreElement> elements);
}
