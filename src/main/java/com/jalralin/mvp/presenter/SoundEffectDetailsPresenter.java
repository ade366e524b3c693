/*
 * Shows the sound effects of one store group and lets the user preview them through the activity's
 * MediaControllerCompat and download them through StoreManager. The group is the element at an
 * index read from a bundle, within the store's elements of type 8, and it is reloaded when the
 * store reports a new sort for that type. Download callbacks from the store are matched to list
 * positions by element id, and only elements in the current group reach the view. The playback
 * path, the selected item and the playback state are saved and restored across recreation. Store
 * listeners are registered in the constructor and removed in onDestroy, which also stops playback.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.store.element.SoundEffectGroup;
import com.jalralin.instashot.store.element.SoundEffectItem;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.ISoundEffectDetailsView;
import com.jalralin.utils.ToastUtils;
import com.cc.promote.utils.NetworkUtils;

import java.util.List;

import unnamed.StoreElementStateListener;
import unnamed.StoreManager;
import unnamed.StoreSortListener;

public class SoundEffectDetailsPresenter extends BaseAudioPresenter<ISoundEffectDetailsView> implements BillingClient.PurchasesUpdatedListener,
        StoreSortListener, StoreElementStateListener {
    private SoundEffectGroup effectGroup;
    private StoreManager storeManager = StoreManager.getInstance();
    private String mCurrentPlaybackPath;
    /**
     * The value -1 means nothing is selected; it is only pushed to the view when restored state
     * set it.
     */
    private int mCurrentSelectedItem = -1;
    /**
     * The value 0 is PlaybackStateCompat.STATE_NONE; it is updated from restored state and from
     * every playback callback.
     */
    private int mCurrentPlaybackState = 0;

    public SoundEffectDetailsPresenter(@NonNull ISoundEffectDetailsView view) {
        super(view);
        storeManager.addCategoryListener(this);
        storeManager.addStoreListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extras) {
        super.onCreate(intent, savedInstanceState, extras);
        // The group index is read from savedInstanceState here, while onSortChanged reads it from
        // the view's arguments.
        effectGroup = findEffectGroup(readSelectedEffectIndex(savedInstanceState));
        if (effectGroup != null) {
            view.setEffectList(effectGroup.items);
        }

        if (mCurrentSelectedItem != -1) {
            view.setSelectedItem(mCurrentSelectedItem);
        }
        // Only a paused state is pushed to the view here; a saved playing state is resumed in
        // subscribeToRoot instead.
        if (mCurrentPlaybackState == PlaybackStateCompat.STATE_PAUSED) {
            view.setPlaybackState(mCurrentPlaybackState);
        }
    }

    @Nullable
    private SoundEffectGroup findEffectGroup(int selectedStoreEffect) {
        // Type 8 is the same element type that onSortChanged reacts to.
        List<StoreElement> effectList = storeManager.getElements(8);
        // A negative index (the -1 fallback included) or one past the end gives null, as does an
        // element that is not a sound effect group.
        if (selectedStoreEffect >= 0 && selectedStoreEffect < effectList.size()) {
            StoreElement storeElement = effectList.get(selectedStoreEffect);
            if (storeElement.isSoundEffectGroup()) return storeElement.asSoundEffectGroup();
        }
        return null;
    }

    private int readSelectedEffectIndex(Bundle extras) {
        if (extras != null) {
            return extras.getInt("Key.Selected.Store.Effect", -1);
        }
        return -1;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("mCurrentPlaybackPath", mCurrentPlaybackPath);
        savedInstanceState.putInt("mCurrentSelectedItem", view.getFontCount());
        MediaControllerCompat mediaControllerCompat = MediaControllerCompat.getMediaController(
                view.getActivity());
        // STATE_NONE is saved when there is no controller or no current state.
        PlaybackStateCompat state = mediaControllerCompat != null ? mediaControllerCompat
                .getPlaybackState() : null;
        savedInstanceState.putInt("mCurrentPlaybackState", state != null ? state.getState() : PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentPlaybackPath = savedInstanceState.getString("mCurrentPlaybackPath", null);
        mCurrentSelectedItem = savedInstanceState.getInt("mCurrentSelectedItem", -1);
        mCurrentPlaybackState = savedInstanceState.getInt("mCurrentPlaybackState", PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaControllerCompat mediaControllerCompat = MediaControllerCompat.getMediaController(
                view.getActivity());
        if (mediaControllerCompat != null) {
            // The transport is paused on stop and the view is told it is paused, without waiting
            // for the playback callback.
            mediaControllerCompat.getTransportControls().pause();
            view.setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    protected void subscribeToRoot() {
        super.subscribeToRoot();
        // Playback restarts only when a path was saved and the saved state was STATE_PLAYING.
        if (mCurrentPlaybackPath != null && mCurrentPlaybackState == PlaybackStateCompat.STATE_PLAYING) {
            MediaControllerCompat mediaControllerCompat = MediaControllerCompat.getMediaController(view.getActivity());
            if (mediaControllerCompat != null) {
                mediaControllerCompat.getTransportControls()
                        .playFromMediaId(mCurrentPlaybackPath, null);
            }
        }
    }

    /**
     * Acts as a play/pause toggle on one item. Cloud items play from sourceUrl and local ones from
     * their file path, and the path is encoded before it is compared with the one playing. Tapping
     * the item that is playing pauses it. Tapping another item, or the same item while it is
     * paused, stopped or idle, calls playFromMediaId. Other active states on the same path do
     * nothing. Nothing happens at all without a media controller.
     */
    public void playAudioItem(SoundEffectItem audioItem) {
        Logger.i("SoundEffectDetailsPresenter", "processSelectedMediaItem, AudioItem");
        String path;
        if (audioItem.isCloud()) {
            path = audioItem.sourceUrl;
        } else {
            path = audioItem.getFilePath();
        }
        path = StringUtils.encodeUrl(path);
        MediaControllerCompat mediaControllerCompat = MediaControllerCompat.getMediaController(view.getActivity());
        PlaybackStateCompat state = mediaControllerCompat != null ? mediaControllerCompat
                .getPlaybackState() : null;
        // A missing state counts as STATE_NONE, so the else branch below starts playback.
        int pbState = state == null ? PlaybackStateCompat.STATE_NONE : state.getState();

        if (mediaControllerCompat != null) {
            if (pbState != PlaybackStateCompat.STATE_PAUSED &&
                    pbState != PlaybackStateCompat.STATE_STOPPED &&
                    pbState != PlaybackStateCompat.STATE_NONE &&
                    TextUtils.equals(mCurrentPlaybackPath, path)) {
                if (pbState == PlaybackStateCompat.STATE_PLAYING
                        || pbState == PlaybackStateCompat.STATE_BUFFERING
                        || pbState == PlaybackStateCompat.STATE_CONNECTING) {
                    mediaControllerCompat.getTransportControls().pause();
                }
            } else {
                // The path is stored before play is requested, so the next tap on the same item
                // can be recognised as a pause.
                mCurrentPlaybackPath = path;
                mediaControllerCompat.getTransportControls()
                        .playFromMediaId(path, null);
            }
        }
    }

    public void downloadAudioItem(SoundEffectItem audioItem) {
        Logger.i("SoundEffectDetailsPresenter", "processDownloadMediaItem, audioItem");
        // The network check applies only to cloud items; local items go straight to the
        // download-state test.
        if (audioItem.isCloud() && !NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToastRes(appContext, R.string.no_network,
                    Toast.LENGTH_LONG);
            return;
        }
        // A download starts only when the state is -1; any other state starts nothing, so repeat
        // taps do not queue duplicates.
        if (storeManager.getDownloadState(audioItem) == -1) {
            storeManager.downloadElement(audioItem);
        }
    }

    @Override
    protected void handlePlaybackState(@NonNull PlaybackStateCompat state) {
        super.handlePlaybackState(state);
        // The latest state is kept so that onCreate and subscribeToRoot can act on it after
        // restoration.
        mCurrentPlaybackState = state.getState();
        view.setPlaybackState(state.getState());
    }

    @Override
    public String getTag() {
        return "SoundEffectDetailsPresenter";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        storeManager.removeCategoryListener(this);
        storeManager.removeStoreListener(this);
        MediaControllerCompat mediaControllerCompat = MediaControllerCompat.getMediaController(
                view.getActivity());
        if (mediaControllerCompat != null) {
            // Stop, not pause, is used here, so no preview keeps playing after the screen is gone.
            mediaControllerCompat.getTransportControls().stop();
        }
    }

    /**
     * Gives the position of the first item in the current group whose id equals the element's id
     * (TextUtils.equals, so two null ids match). It returns -1 when no group is loaded, the group
     * has no items or nothing matches.
     */
    private int indexOfElement(StoreElement element) {
        if (effectGroup == null || effectGroup.items == null) {
            return -1;
        }

        for (int i = 0; i < effectGroup.items.size(); i++) {
            if (TextUtils.equals(((StoreElement) effectGroup.items.get(i)).getId(), element.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onElementAdded(StoreElement element) {
        int index = indexOfElement(element);
        // Events for elements outside the current group return -1 and are ignored in this handler
        // and the three below.
        if (index != -1) {
            // A newly added download starts the item's progress at 0.
            view.updateDownloadProgress(0, index);
        }
    }

    @Override
    public void onElementProgress(StoreElement element, int progress) {
        int index = indexOfElement(element);
        if (index != -1) {
            view.updateDownloadProgress(progress, index);
        }
    }

    @Override
    public void onElementInfoChanged(StoreElement element, String localPath) {
        int index = indexOfElement(element);
        if (index != -1) {
            view.onDownloadSuccess(index);
        }
    }

    @Override
    public void onElementError(StoreElement element, int errorCode) {
        int index = indexOfElement(element);
        if (index != -1) {
            view.onDownloadFailed(index);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {

    }

    @Override
    public void onSortChanged(int elementType, List<StoreElement> elementList) {
        // Only type 8 changes reload the group, and the index is read again from the view's
        // arguments.
        if (elementType == 8) {
            effectGroup = findEffectGroup(readSelectedEffectIndex(view.getArguments()));
            if (effectGroup != null) {
                view.setEffectList(effectGroup.items);
            }
        }
    }
}
