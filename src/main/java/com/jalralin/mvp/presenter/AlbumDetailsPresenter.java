/*
 * Shows the tracks of one album from the store's category 5 list, plays or pauses their previews
 * through the activity's MediaControllerCompat, starts downloads and copies a track's credits to
 * the clipboard. The constructor registers the presenter with the shared StoreManager for sort and
 * element-state callbacks, and onDestroy removes it and stops playback. The playback path, list
 * position and playback state are written in onSaveInstanceState and read back in
 * onRestoreInstanceState. onCreate and subscribeToRoot then use them to restore the row progress
 * and resume a preview that was playing. Store callbacks find an element's row in the shown album
 * by id before updating that row.
 */
package com.jalralin.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.jalralin.baseutils.utils.ClipboardUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.store.element.AlbumElement;
import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.StoreItemListView;
import com.jalralin.utils.ToastUtils;
import com.cc.promote.utils.NetworkUtils;

import java.util.List;
import java.util.Locale;

import unnamed.StoreElementStateListener;
import unnamed.StoreManager;
import unnamed.StoreSortListener;

public class AlbumDetailsPresenter extends BaseAudioPresenter<StoreItemListView> implements
        BillingClient.PurchasesUpdatedListener, StoreSortListener, StoreElementStateListener {

    /**
     * Shared singleton; the registrations made in the constructor must be undone in onDestroy, or
     * the manager keeps calling this presenter after its view is gone.
     */
    private final StoreManager storeManager;
    /**
     * Album being shown; while it is null, indexOfElement returns -1 and every store callback is
     * dropped.
     */
    private AlbumElement selectedGroup;
    /**
     * Encoded media id last sent to playFromMediaId, compared in processSelectedMediaItem to tell
     * a tap on the same track from a tap on another.
     */
    private String currentPlaybackPath;
    /**
     * Last PlaybackStateCompat state code, taken from handlePlaybackState or the restored bundle;
     * 0 is STATE_NONE.
     */
    private int playbackState;
    private int selectedItem = -1;

    public AlbumDetailsPresenter(@NonNull StoreItemListView view) {
        super(view);
        storeManager = StoreManager.getInstance();
        storeManager.addCategoryListener(this);
        storeManager.addStoreListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        // The album index is read from savedInstanceState under "Key.Selected.Store.Music"; with
        // no bundle it is -1, findGroup returns null and no items are shown.
        selectedGroup = findGroup(getSelectedItemFromBundle(savedInstanceState));
        if (selectedGroup != null) {
            view.showStoreItems(selectedGroup.elements);
        }
        // These branches use values filled by onRestoreInstanceState; with their defaults of -1
        // and STATE_NONE neither runs.
        if (selectedItem != -1) {
            view.showProgress(selectedItem);
        }
        if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
            view.showSelectedItem(playbackState);
        }
    }

    private AlbumElement findGroup(int selectedIndex) {
        // Any index outside the list, such as -1 or the list size, or an element that is not an
        // album, yields null.
        List<StoreElement> elements = storeManager.getElements(5);
        if (selectedIndex >= 0 && selectedIndex < elements.size()) {
            StoreElement element = elements.get(selectedIndex);
            if (element.isAlbum()) {
                return element.getAlbum();
            }
        }
        return null;
    }

    private int getSelectedItemFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getInt("Key.Selected.Store.Music", -1);
        }
        return -1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPlaybackPath", currentPlaybackPath);
        // Read back into selectedItem by onRestoreInstanceState.
        outState.putInt("mCurrentSelectedItem", view.getItemPosition());
        MediaControllerCompat mediaController = MediaControllerCompat
                .getMediaController(view.getActivity());
        // With no controller or no state, STATE_NONE is saved, so subscribeToRoot will not resume
        // playback after recreation.
        PlaybackStateCompat state = mediaController != null ? mediaController.getPlaybackState() : null;
        outState.putInt("mCurrentPlaybackState", state != null ? state.getState() : PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentPlaybackPath = savedInstanceState.getString("mCurrentPlaybackPath", null);
        selectedItem = savedInstanceState.getInt("mCurrentSelectedItem", -1);
        playbackState = savedInstanceState.getInt("mCurrentPlaybackState", PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(view.getActivity());
        if (mediaController != null) {
            // Shows the paused state straight away rather than waiting for the controller's state
            // callback.
            mediaController.getTransportControls().pause();
            view.showSelectedItem(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    protected void subscribeToRoot() {
        super.subscribeToRoot();

        // Resumes only a preview that was playing when state was saved; a paused or stopped one
        // stays silent.
        if (currentPlaybackPath != null && playbackState == PlaybackStateCompat.STATE_PLAYING) {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(view.getActivity());
            if (mediaController != null) {
                mediaController.getTransportControls().playFromMediaId(currentPlaybackPath, null);
            }
        }
    }

    @Override
    public String getTag() {
        return "AlbumDetailsPresenter";
    }

    public void processSelectedMediaItem(MusicElement musicItem) {
        Logger.log("AlbumDetailsPresenter", "processSelectedMediaItem, AudioItem");
        // The encoded remote URL or local path serves both as the media id and as the key compared
        // with currentPlaybackPath.
        String itemPath = StringUtils.encodeUrl((musicItem.isRemote() ? musicItem.remoteUrl : musicItem.getLocalPath()));

        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(view.getActivity());
        PlaybackStateCompat state = mediaController != null ? mediaController.getPlaybackState() : null;
        int stateCode = state == null ? PlaybackStateCompat.STATE_NONE : state.getState();

        if (mediaController == null) {
            return;
        }

        // A different track always starts from its id; the same track restarts when paused,
        // stopped or idle and pauses while playing, buffering or connecting, and any other state
        // does nothing. Example: with A playing, tapping A pauses it, while tapping B stores B's
        // path and plays B.
        if (stateCode == PlaybackStateCompat.STATE_PAUSED
                || stateCode == PlaybackStateCompat.STATE_STOPPED
                || stateCode == PlaybackStateCompat.STATE_NONE ||
                !TextUtils.equals(currentPlaybackPath, itemPath)) {

            currentPlaybackPath = itemPath;
            mediaController.getTransportControls().playFromMediaId(itemPath, null);
        } else if (stateCode == PlaybackStateCompat.STATE_PLAYING
                || stateCode == PlaybackStateCompat.STATE_BUFFERING
                || stateCode == PlaybackStateCompat.STATE_CONNECTING) {
            mediaController.getTransportControls().pause();
        }
    }

    public void processDownloadMediaItem(MusicElement musicItem) {
        Logger.log("AlbumDetailsPresenter", "processDownloadMediaItem, audioItem");
        // Only remote items need the network; local items go to downloadElement directly.
        if (musicItem.isRemote() && !NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToastRes(appContext, R.string.no_network, Toast.LENGTH_LONG);
        } else {
            storeManager.downloadElement(musicItem);
        }
    }

    public void verifyPath(Activity context, final String url) {
        TextUtils.isEmpty(url);
    }

    public void copyMusicInfo(MusicElement musicItem) {
        StringBuilder builder = new StringBuilder();
        builder.append(StringUtils.capitalize(appContext.getResources().getString(R.string.music)));
        builder.append(": ");
        // titleFormat is used as the format string with the title as its single argument.
        builder.append(String.format(musicItem.titleFormat, musicItem.title));
        builder.append("\n");

        // Sources starting with "http" get the label "URL", all others the musician label.
        if (musicItem.source.startsWith("http")) {
            builder.append("URL");
        } else {
            builder.append(StringUtils.capitalize(appContext.getResources().getString(R.string.musician)));
        }

        builder.append(": ");
        builder.append(musicItem.source);

        // The license line is added only when a license is present.
        if (!TextUtils.isEmpty(musicItem.license)) {
            builder.append("\n");
            builder.append(String.format(Locale.ENGLISH, "%s: %s",
                    StringUtils.capitalize(appContext.getResources().getString(R.string.license)), musicItem.license));
        }

        ClipboardUtils.copyToClipboard(appContext, builder.toString());

        String copied = StringUtils.capitalize(appContext.getResources().getString(R.string.copied));
        // The toast repeats the copied text under a capitalised "copied" heading.
        CharSequence info = String.format("%s\n%s", copied, builder.toString());

        SpannableString spannableInfo = new SpannableString(info);
        spannableInfo.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0, info.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ToastUtils.showToastDuration(appContext, spannableInfo, Toast.LENGTH_SHORT);
    }

    @Override
    protected void handlePlaybackState(@NonNull PlaybackStateCompat state) {
        super.handlePlaybackState(state);
        // Kept so onCreate and subscribeToRoot can act on the latest state.
        playbackState = state.getState();
        view.showSelectedItem(state.getState());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        storeManager.removeCategoryListener(this);
        storeManager.removeStoreListener(this);

        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(view.getActivity());
        if (mediaController != null) {
            // Stops the preview so it does not keep playing after the screen is gone.
            mediaController.getTransportControls().stop();
        }
    }

    /**
     * Matches by id, so another instance of the same element still finds its row; returns -1 when
     * no album is shown or the id is absent.
     */
    private int indexOfElement(StoreElement storeElement) {
        if (selectedGroup == null || selectedGroup.elements == null) {
            return -1;
        }
        for (int i = 0; i < selectedGroup.elements.size(); i++) {
            StoreElement element = selectedGroup.elements.get(i);
            if (TextUtils.equals(element.getId(), storeElement.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onElementAdded(StoreElement storeElement) {
        int index = indexOfElement(storeElement);
        if (index != -1) {
            // Passes 0 in the progress slot that onElementProgress fills with the real progress
            // value.
            view.updateItemRange(0, index);
        }
    }

    @Override
    public void onElementProgress(StoreElement storeElement, int process) {
        int index = indexOfElement(storeElement);
        if (index != -1) {
            view.updateItemRange(process, index);
        }
    }

    @Override
    public void onElementInfoChanged(StoreElement storeElement, String url) {
        int index = indexOfElement(storeElement);
        if (index != -1) {
            // A changed element is shown with the same error state as a failed one.
            view.showItemError(index);
        }
    }

    @Override
    public void onElementError(StoreElement storeElement, int reason) {
        int index = indexOfElement(storeElement);
        if (index != -1) {
            view.showItemError(index);
        }
    }

    @Override
    public void onSortChanged(int category, List<StoreElement> elementList) {
        // Only category 5 updates re-resolve the album, and here the index comes from the view's
        // arguments rather than savedInstanceState.
        if (category == 5) {
            selectedGroup = findGroup(getSelectedItemFromBundle(view.getArguments()));
            if (selectedGroup != null) {
                view.showStoreItems(selectedGroup.elements);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
        // ignored
    }
}
