package com.jalralin.instashot.player;

import android.graphics.SurfaceTexture;

/**
 * Takes a surface's new frames without doing anything; the frames are read when asked for.
 */
public class NoOpFrameListener implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Nothing to do here; consumers call updateTexImage when they draw.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }
}
