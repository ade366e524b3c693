package com.jalralin.instashot.videoengine;

/**
 * A sound on an audio track as the player and saver take it.
 */
public class AudioClip extends AudioClipInfo {
    /** The source file's audio format (a clip's own sound in a save). */
    public String audioInfo;

    public AudioClip() {
    }

    /**
     * Copies the clip's saved values; audioInfo stays null.
     */
    public AudioClip(AudioClipInfo other) {
        super(other);
    }

}
