/*
 * Forwards each Uri that the shared MediaLoaderManager delivers to the view's showPhoto and logs
 * it. The listener is registered in the constructor and removed in onDestroy, so the singleton
 * calls into this presenter only between those two points.
 */
package com.jalralin.mvp.presenter;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.mvp.view.PhotoSelectView;
import com.zenvafen.filepicker.MediaLoaderManager;

import unnamed.BasePresenter;

public class MusicBrowserPresenter extends BasePresenter<PhotoSelectView> {
    private final String logTag = "MusicBrowserPresenter";
    private MediaLoaderManager filePicker;
    private Consumer<Uri> uriConsumer;

    public MusicBrowserPresenter(@NonNull PhotoSelectView photoSelectView) {
        super(photoSelectView);
        uriConsumer = new Consumer<Uri>() {
            @Override
            public void accept(Uri uri) {
                view.showPhoto(uri);
                Logger.info(logTag, "accept, uri=" + uri);
            }
        };
        filePicker = MediaLoaderManager.getInstance();
        filePicker.addUriListener(this.uriConsumer);
    }

    @Override
    public String getTag() {
        return logTag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same consumer instance that was added; without this the singleton would keep
        // this presenter and its view reachable.
        filePicker.removeUriListener(uriConsumer);
    }
}
