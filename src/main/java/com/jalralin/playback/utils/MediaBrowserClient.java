/*
 * Connects to MediaPlaybackService through a MediaBrowserCompat and passes what the session
 * reports on to registered listeners. On connect, ConnectionCallbackImpl builds a
 * MediaControllerCompat and registers ControllerCallback on it. It replays the current metadata
 * and state through that callback, hands the controller to listeners, then subscribes to the
 * browser root so ChildrenSubscription can queue the children and prepare playback.
 * ControllerCallback keeps the last values in PlaybackHolder and uses the stored metadata to drop
 * repeats of one media id. Every notification goes through notifyListeners.
 */
package com.jalralin.playback.utils;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.playback.MediaPlaybackService;

import java.util.ArrayList;
import java.util.List;

public class MediaBrowserClient {
    private final List<ClientListener> mListeners;
    private final ConnectionCallbackImpl mConnectionCallback;
    private final ControllerCallback mControllerCallback;
    private final ChildrenSubscription mChildrenSubscription;

    private final Context mContext;
    private final PlaybackHolder mPlaybackHolder;

    /**
     * Null until onConnected succeeds; ChildrenSubscription ignores loaded children while it is
     * null.
     */
    @Nullable
    private MediaControllerCompat mController;
    private MediaBrowserCompat mBrowser;

    public MediaBrowserClient(Context context) {
        mListeners = new ArrayList<>();
        mConnectionCallback = new ConnectionCallbackImpl();
        mControllerCallback = new ControllerCallback();
        mChildrenSubscription = new ChildrenSubscription();

        mContext = context;
        mPlaybackHolder = new PlaybackHolder();
        // The ComponentName points at MediaPlaybackService in this app's package, connection
        // events arrive on mConnectionCallback, and null sends no root hints.
        mBrowser = new MediaBrowserCompat(context,
                new ComponentName(context, MediaPlaybackService.class), mConnectionCallback, null);
    }

    private void resetState() {
        // Clearing the holder first means the next metadata is stored and sent even when it has
        // the same media id as before the reset.
        mPlaybackHolder.clear();

        notifyListeners(new ClientAction() {
            @Override
            public void perform(@NonNull ClientListener listener) {
                listener.onPlaybackState(null);
            }
        });

        Log.d("MediaBrowserClient", "resetState: ");
    }

    public void removeListener(ClientListener listener) {
        // Null or unregistered listeners are ignored; only the first matching entry is removed.
        if (listener == null || !mListeners.contains(listener)) {
            return;
        }

        mListeners.remove(listener);
    }

    /**
     * If a listener throws, it is removed. The loop runs over a copy of mListeners, so removing
     * a listener does not disturb the iteration.
     */
    public void notifyListeners(@NonNull ClientAction action) {
        // Null entries are skipped; only Exception is caught, so an Error thrown by a listener
        // still reaches the caller.
        for (ClientListener listener : new ArrayList<>(mListeners)) {
            if (listener != null) {
                try {
                    action.perform(listener);
                } catch (Exception e) {
                    removeListener(listener);
                }
            }
        }
    }

    public class ConnectionCallbackImpl extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            try {
                // The session token is only available once connected; any Throwable here is
                // logged, and the root subscription below still runs.
                mController = new MediaControllerCompat(mContext, mBrowser.getSessionToken());
                mController.registerCallback(mControllerCallback);

                // Replaying through the callback stores the current values in PlaybackHolder and
                // tells listeners before they get the controller; on a first connect the holder is
                // empty, so the metadata is not filtered.
                mControllerCallback.onMetadataChanged(mController.getMetadata());
                mControllerCallback.onPlaybackStateChanged(mController.getPlaybackState());

                notifyListeners(new ClientAction() {
                    @Override
                    public void perform(@NonNull ClientListener listener) {
                        listener.onController(mController);
                    }
                });
            } catch (Throwable t) {
                Log.d("MediaBrowserClient", String.format("onConnected: Problem: %s", t.toString()));
            }

            // Outside the try, so it is attempted even if controller setup failed; an empty root
            // id skips subscribing.
            if (mBrowser != null && !TextUtils.isEmpty(mBrowser.getRoot())) {
                mBrowser.subscribe(mBrowser.getRoot(), mChildrenSubscription);
            }
        }
    }

    public class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            final MediaMetadataCompat finalMetadata = metadata;

            // Example: stored id "a" and new id "a" returns here with no update; a new id "b" is
            // stored and sent.
            if (isSameMediaId(metadata, mPlaybackHolder.getMetadata())) {
                Log.d("MediaBrowserClient", "onMetadataChanged: Filtering out needless onMetadataChanged() update");
                return;
            }

            mPlaybackHolder.setMetadata(metadata);

            notifyListeners(new ClientAction() {
                @Override
                public void perform(@NonNull ClientListener listener) {
                    listener.onMetadata(finalMetadata);
                }
            });
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
            final PlaybackStateCompat finalState = state;

            // Unlike metadata, state is never filtered, so listeners get every update, null
            // included.
            mPlaybackHolder.setPlaybackState(state);

            notifyListeners(new ClientAction() {
                @Override
                public void perform(@NonNull ClientListener listener) {
                    listener.onPlaybackState(finalState);
                }
            });
        }

        @Override
        public void onSessionDestroyed() {
            // resetState clears both stored values and sends a null state; this call then records
            // null again and sends null to listeners a second time.
            resetState();
            onPlaybackStateChanged(null);

            Log.d("MediaBrowserClient", "onSessionDestroyed: MusicService is dead!!!");
        }

        private boolean isSameMediaId(MediaMetadataCompat theNew,
                                      MediaMetadataCompat theCurrent) {
            // Either side null counts as different; otherwise the two media id strings are
            // compared.
            if (theNew != null && theCurrent != null) {
                return theCurrent.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).equals(
                        theNew.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
            }

            return false;
        }
    }

    public class ChildrenSubscription extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(@NonNull String parentId,
                                     @NonNull List<MediaBrowserCompat.MediaItem> children) {
            // Each non-null item's description is appended to the session queue in list order,
            // then prepare is requested once, even for an empty list.
            if (mController != null) {
                for (MediaBrowserCompat.MediaItem item : children) {
                    if (item != null && item.getDescription() != null) {
                        mController.addQueueItem(item.getDescription());
                    }
                }

                mController.getTransportControls().prepare();
            }
        }
    }

    public class PlaybackHolder {
        private PlaybackStateCompat mPlaybackState;
        private MediaMetadataCompat mMetadata;

        public void clear() {
            mPlaybackState = null;
            mMetadata = null;
        }
        public void setPlaybackState(PlaybackStateCompat playbackState) {
            mPlaybackState = playbackState;
        }

        public MediaMetadataCompat getMetadata() {
            return mMetadata;
        }

        public void setMetadata(MediaMetadataCompat metadata) {
            mMetadata = metadata;
        }
    }

    /**
     * Abstract with empty bodies so a subclass overrides only the callbacks it needs; each may
     * receive null.
     */
    public static abstract class ClientListener {
        public void onMetadata(@Nullable MediaMetadataCompat metadata) {}
        public void onController(@Nullable MediaControllerCompat controller) {}
        public void onPlaybackState(@Nullable PlaybackStateCompat state) {}
    }

    /**
     * One callback call that notifyListeners applies to each listener in turn.
     */
    public interface ClientAction {
        void perform(@NonNull ClientListener listener);
    }

}
