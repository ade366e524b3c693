package com.jalralin.instashot.videoengine;

/**
 * A sound on an audio track as the player and saver take it.
 */
public class AudioClip extends AudioClipInfo {

    public AudioClip() {
    }

    public AudioClip(AudioClipInfo other) {
        super(other);
    }

}
