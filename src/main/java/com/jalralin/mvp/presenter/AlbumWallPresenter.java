/*
 * Shows a list of store elements fetched from the shared StoreManager instance with an argument of
 * 5, once when the presenter is created and again each time the store reports a sort change. The
 * presenter registers as a store listener in its constructor and unregisters in onDestroy, so
 * those two calls bracket its lifetime.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.StoreDownloadView;

import java.util.List;

import unnamed.BasePresenter;
import unnamed.StoreManager;
import unnamed.StoreSortListener;

public class AlbumWallPresenter extends BasePresenter<StoreDownloadView>
        implements StoreSortListener {
    private StoreManager storeManager = StoreManager.getInstance();
    private List<StoreElement> elements;

    public AlbumWallPresenter(@NonNull StoreDownloadView view) {
        super(view);
        storeManager.addStoreListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);
        elements = storeManager.getElements(5);
        view.showDownloadItems(elements);
    }

    @Override
    public void onSortChanged(int type, List<StoreElement> result) {
        // The sorted result passed in is ignored; the list is fetched again from the manager with
        // the same argument as in onCreate.
        elements = storeManager.getElements(5);
        view.showDownloadItems(elements);
    }

    @Override
    public String getTag() {
        return "AlbumWallPresenter";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        storeManager.removeStoreListener(this);
    }
}
