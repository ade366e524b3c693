package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.BaseTrackDataProvider;

import java.util.List;

/**
 * The project's sounds as a timeline data source, laid against the video track.
 */
public class AudioSourceSupplementProvider extends BaseTrackDataProvider {
    private final AudioClipManager audioClipManager;

    public AudioSourceSupplementProvider(Context context) {
        super(context);
        audioClipManager = AudioClipManager.getInstance(context);
    }

    @Override
    public VideoClip getClipAt(int position) {
        return audioClipManager.getClipAt(position);
    }

    @Override
    public int indexOf(VideoClip clip) {
        return clip instanceof AudioClip ? audioClipManager.indexOf((AudioClip) clip) : -1;
    }

    @Override
    public VideoClip getCurrentClip() {
        return audioClipManager.getSelectedClip();
    }

    @Override
    public int getClipCount() {
        return audioClipManager.getClipCount();
    }

    @Override
    public List<? extends VideoClip> getClips() {
        return audioClipManager.getClips();
    }
}
