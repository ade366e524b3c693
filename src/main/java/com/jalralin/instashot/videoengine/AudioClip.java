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

    /** The sound as the player takes it. */
    public com.jalralin.instashot.player.VideoClipProperty getAudioClipProperty() {
        com.jalralin.instashot.player.VideoClipProperty p = new com.jalralin.instashot.player.VideoClipProperty();
        p.startTime = cutStart;
        p.endTime = cutEnd;
        p.speed = speed;
        p.volume = volume;
        p.path = path;
        p.mData = this;
        return p;
    }
}
