/*
 * Combines the controller's position and size-change listener interfaces, so one object can
 * register for both.
 */
package com.jalralin.mvp.presenter;

public interface PlaybackCallbacks extends PlaybackController.OnPositionChangedListener,
        PlaybackController.OnSizeChangedListener {

}
