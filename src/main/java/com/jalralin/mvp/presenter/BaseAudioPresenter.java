/*
 * Connects a fragment presenter to MediaPlaybackService through a MediaBrowserCompat, then
 * attaches a MediaControllerCompat to the host activity and subscribes to a media id. onCreate
 * restores the id and builds the browser. onStart connects it and registers a connectivity
 * receiver. When the connection completes, connectionCallback calls connectToSession, which
 * installs the controller, registers mediaControllerCallback and subscribes. onStop undoes each
 * step, and subclasses react to playback changes by overriding handlePlaybackState.
 */
package com.jalralin.mvp.presenter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.jalralin.playback.MediaPlaybackService;
import com.cc.promote.utils.NetworkUtils;
import com.jalralin.utils.ToastUtils;

import java.util.List;

import unnamed.BasePresenter;
import unnamed.FragmentView;

public abstract class BaseAudioPresenter<V extends FragmentView> extends BasePresenter<V> {
    private static final String TAG = "BaseAudioPresenter";
    protected MediaBrowserCompat mediaBrowser;
    protected String mediaId;
    /**
     * Loaded children are only logged. A subscription error shows a long toast through the
     * application context.
     */
    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(@NonNull String parentId,
                                             @NonNull List<MediaBrowserCompat.MediaItem> children) {
                    try {
                        // Any throwable raised while building or writing this log line is caught
                        // here, so it never leaves the browser callback.
                        Logger.debug(TAG, "fragment onChildrenMediaItemLoaded ," +
                                "parentId=" + parentId + " ," +
                                "count=" + children.size());
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Logger.error(TAG, "Error on childrenloaded", t);
                    }
                }

                @Override
                public void onError(@NonNull String mediaId) {
                    Logger.debug(TAG, "browse fragment subscription onError, id=" + mediaId);
                    ToastUtils.showToastRes(appContext, R.string.error_loading_media, Toast.LENGTH_LONG);
                }
            };
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Holds the last connectivity reading. It starts false and is updated only while a media
        // id is set, and only when the reading differs.
        private boolean networkConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaId != null) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(context);
                if (isConnected != networkConnected) {
                    networkConnected = isConnected;
                }
            }
        }
    };

    public BaseAudioPresenter(@NonNull V view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        // With no saved state the id stays null, so the first subscribeToRoot falls back to the
        // browser's root id.
        mediaId = savedInstanceState != null ? savedInstanceState.getString("Key.My.Media.Id", null) : null;
        // The browser is only built here and connected later in onStart. The connectionCallback
        // field is already initialized because field initializers run during construction, before
        // onCreate.
        mediaBrowser = new MediaBrowserCompat(appContext,
                new ComponentName(appContext, MediaPlaybackService.class), connectionCallback, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "fragment.onStart, mediaId=" + mediaId + "  onConnected=" + mediaBrowser.isConnected());

        // connect() is asynchronous: on success onConnected calls connectToSession, which performs
        // the subscription.
        if (!mediaBrowser.isConnected()) {
            try {
                mediaBrowser.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If the browser is already connected, this subscribes at once instead of waiting for
        // onConnected.
        if (mediaBrowser.isConnected()) {
            subscribeToRoot();
        }

        // Register BroadcastReceiver to track network connection changes.
        ((FragmentView) mView).getActivity().registerReceiver(connectivityReceiver, new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"));
    }

    // This is called when the media browser is connected
    private void connectToSession(MediaSessionCompat.Token token) throws RemoteException {
        // When the fragment has no activity, this returns before creating a controller, so no
        // callback is registered and no subscription is made.
        if (((FragmentView) mView).getActivity() == null) {
            return;
        }

        MediaControllerCompat mediaController =
                new MediaControllerCompat(appContext, token);
        MediaControllerCompat.setMediaController(((FragmentView) mView).getActivity(),
                mediaController);

        // Register a Callback to stay in sync
        mediaController.registerCallback(mediaControllerCallback);
        // This check only logs; nothing else depends on its result.
        if (!isPlaybackActive()) {
            Logger.info(TAG, "connectionCallback.onConnected: " +
                    "hiding controls because metadata is null");
        }

        subscribeToRoot();
    }

    /**
     * Reads the controller attached to the activity, not a stored field. It returns false when
     * there is no controller, no metadata or no state, and also for ERROR, NONE or STOPPED. Every
     * other state, such as PLAYING or PAUSED, counts as active.
     */
    protected boolean isPlaybackActive() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(((FragmentView) mView).getActivity());
        if (controller == null ||
                controller.getMetadata() == null ||
                controller.getPlaybackState() == null) {
            return false;
        }
        switch (controller.getPlaybackState().getState()) {
            case PlaybackStateCompat.STATE_ERROR:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                return false;
            default:
                return true;
        }
    }

    protected void subscribeToRoot() {
        // In this class it is reached only after the browser connects, as getRoot requires. With
        // no saved id, the root id is stored and reused by later calls and by onStop.
        if (mediaId == null) {
            mediaId = mediaBrowser.getRoot();
        }
        // Removing any earlier subscription first keeps a single subscription for the id when both
        // onStart and connectToSession reach here.
        mediaBrowser.unsubscribe(mediaId);
        mediaBrowser.subscribe(mediaId, subscriptionCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribes only while connected and only when an id is known.
        if (mediaBrowser != null && mediaBrowser.isConnected() && mediaId != null) {
            mediaBrowser.unsubscribe(mediaId);
        }
        // The controller is looked up again from the activity because connectToSession keeps no
        // reference to it.
        MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(((FragmentView) mView).getActivity());
        if (controllerCompat != null) {
            controllerCompat.unregisterCallback(mediaControllerCallback);
        }
        // Disconnects after unsubscribing. The next onStart then reconnects, and onConnected runs
        // the session setup again.
        mediaBrowser.disconnect();
        ((FragmentView) mView).getActivity().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Empty by default. mediaControllerCallback calls it on every playback state change.
     */
    protected void handlePlaybackState(@NonNull PlaybackStateCompat state) {
    }

    /**
     * Registered in connectToSession and unregistered in onStop. Metadata changes are only logged.
     */
    private final MediaControllerCompat.Callback mediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            Logger.debug(TAG, "mediaControllerCallback.onPlaybackStateChanged: " +
                    "hiding controls because state is " + state.getState());
            handlePlaybackState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {

            Logger.info(TAG, "mediaControllerCallback.onMetadataChanged: " +
                    "hiding controls because metadata is null");
        }
    };

    // Connects the activity's media controller once the media browser is connected.
    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    Logger.info(TAG, "onConnected");
                    try {
                        // The session token is read inside onConnected, while the browser is
                        // connected.
                        connectToSession(mediaBrowser.getSessionToken());
                    } catch (RemoteException e) {
                        Logger.error(TAG, "could not connect media controller, occur exception", e);
                    }
                }
            };
}
