package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.AudioClipInfo;

/**
 * A sound of the project while it is edited.
 */
public class AudioClip extends com.jalralin.instashot.videoengine.AudioClip {

    public AudioClip() {
    }

    /**
     * Builds an editing clip from the values of other.
     */
    public AudioClip(AudioClipInfo other) {
        super(other);
    }
}
