/*
 * Lets VideoApplyAllPresenter look up an ImageView by int index; findImageView and getImageView
 * have the same shape, so an implementation can answer both from one lookup.
 */
package com.jalralin.mvp.view;

import android.widget.ImageView;

import com.jalralin.mvp.presenter.VideoApplyAllPresenter;

import unnamed.FragmentView;

public interface ImageHolderView extends FragmentView<VideoApplyAllPresenter> {
    ImageView findImageView(int clipIndex);

    // ---- what VideoApplyAllPresenter asks of the panel

    android.widget.ImageView getImageView(int index);
}
