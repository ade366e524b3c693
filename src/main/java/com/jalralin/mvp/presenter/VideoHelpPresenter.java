/*
 * Keeps this presenter registered with the shared StoreManager instance from construction until
 * onDestroy, and on creation hands the view the cached store elements that getCachedElements
 * returns for the argument 6. The data-change, removal and sort callbacks have empty bodies, so
 * the shown list is not updated after that first call.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.StoreFontDataView;

import java.util.List;

import unnamed.BasePresenter;
import unnamed.StoreElementDataListener;
import unnamed.StoreManager;
import unnamed.StoreSortListener;

public class VideoHelpPresenter extends BasePresenter<StoreFontDataView>
        implements StoreElementDataListener, StoreSortListener {

    private final String tag = "VideoHelpPresenter";
    private StoreManager storeHelper;

    public VideoHelpPresenter(@NonNull StoreFontDataView view) {
        super(view);
        storeHelper = StoreManager.getInstance();
        // Both registrations are undone in onDestroy; keep the add and remove calls paired so the
        // singleton holds no listener after the presenter is gone.
        storeHelper.addDownloadListener(this);
        storeHelper.addStoreListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle viewState) {
        super.onCreate(intent, savedInstanceState, viewState);

        // Only the cached list is read here, with no load request, so the view shows whatever the
        // manager already holds at this moment.
        List<StoreElement> data = storeHelper.getCachedElements(6);
        mView.showFontStoreItems(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(); removal must mirror the two add calls in the constructor.
        storeHelper.removeDownloadListener(this);
        storeHelper.removeStoreListener(this);
    }

    @Override
    public void onDataChanged(int storeType, List<StoreElement> newData) {

    }

    @Override
    public void onElementRemoved(StoreElement e) {

    }

    @Override
    public void onSortChanged(int elementType, List<StoreElement> localElements) { }

    @Override
    public String getTag() {
        return tag;
    }
}
