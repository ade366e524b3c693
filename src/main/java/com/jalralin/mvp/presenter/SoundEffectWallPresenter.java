/*
 * Lists every store element of type 8 in the view, loading them in onCreate and reloading them
 * whenever the store reports a sort change. The store listener is registered in the constructor
 * and removed in onDestroy.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.ISoundEffectWallView;

import java.util.List;

import unnamed.BasePresenter;
import unnamed.StoreManager;
import unnamed.StoreSortListener;

public class SoundEffectWallPresenter extends BasePresenter<ISoundEffectWallView> implements StoreSortListener {
    private StoreManager storeManager;
    private List<StoreElement> elements;

    public SoundEffectWallPresenter(@NonNull ISoundEffectWallView view) {
        super(view);
        storeManager = StoreManager.getInstance();
        storeManager.addStoreListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extras) {
        super.onCreate(intent, savedInstanceState, extras);
        elements = storeManager.getElements(8);
        view.setEffectList(elements);
    }

    @Override
    public String getTag() {
        return "SoundEffectWallPresenter";
    }

    @Override
    public void onSortChanged(int elementType, List<StoreElement> elementList) {
        // The type and list passed in are not used; the type-8 list is fetched again for any
        // sorted type.
        elements = storeManager.getElements(8);
        view.setEffectList(elements);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        storeManager.removeStoreListener(this);
    }
}
