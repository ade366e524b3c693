/*
 * Gives MusicBrowserPresenter one call that hands its view a Uri to show.
 */
package com.jalralin.mvp.view;

import android.net.Uri;

import com.jalralin.mvp.presenter.MusicBrowserPresenter;

import unnamed.FragmentView;

public interface PhotoSelectView extends FragmentView<MusicBrowserPresenter> {
    void showPhoto(Uri uri);
}
