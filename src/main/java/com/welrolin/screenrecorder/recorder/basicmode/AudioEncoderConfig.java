/*
 * Holds the audio settings and turns them into the MediaFormat the encoder is configured with;
 * findEncoder lets a caller look up a device encoder for a mime type.
 */
package com.welrolin.screenrecorder.recorder.basicmode;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/** Codec, bit rate, sample rate and channels of the recorded audio track. */
class AudioEncoderConfig {
    final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;

    AudioEncoderConfig(String codecName, String mimeType, int bitRate, int sampleRate, int channelCount) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    /** The first encoder of the device for the mime type, or null when it has none. */
    static MediaCodecInfo findEncoder(String mimeType) {
        // Only REGULAR_CODECS are searched and decoders are skipped; the mime match ignores case,
        // and the first hit in list order wins.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) return info;
            }
        }
        return null;
    }

    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        // The AAC profile is set to LC whatever the mime type.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }

    @Override
    public String toString() {
        return "AudioEncoderConfig{" + mimeType + ", " + bitRate + " bit/s, " + sampleRate + " Hz, "
                + channelCount + " ch, codec=" + codecName + "}";
    }
}
