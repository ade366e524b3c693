/*
 * MediaItem with an extra sample-rate value that is stored and read back unchanged.
 */
package com.zenvafen.filepicker.entity;

public class AudioItem extends MediaItem {
    private long sampleRate;

    public long getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }

}
