/*
 * Binds RemoveAdsPresenter to a collage view; besides display setters it exposes onProPurchased
 * and fragment control keyed by Class, with isFragmentVisible as the only read-back.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.RemoveAdsPresenter;

import unnamed.FragmentView;

public interface CollageView extends FragmentView<RemoveAdsPresenter> {
    void setCollageVisible(boolean visible);
    void showCollageName(String name);
    void resetCollage();
    void refreshCollage();
    void onProPurchased();
    void removeFragment(Class<?> fragment);
    boolean isFragmentVisible(Class<?> fragment);
}
