/*
 * Holds the video settings and turns them into the MediaFormat for a surface-fed encoder; the
 * short constructor fills in default rates.
 */
package com.welrolin.screenrecorder.recorder.basicmode;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/** Size, codec and rates of the recorded video track. */
class VideoEncodeConfig {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    final int iframeInterval;
    final String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    VideoEncodeConfig(int width, int height, String codecName, String mimeType,
                      MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        // Defaults to a bitrate of width*height*5, 30 frames per second and one key frame per
        // second; e.g. 1280x720 gives 4,608,000 bit/s.
        this(width, height, width * height * 5, 30, 1, codecName, mimeType, codecProfileLevel);
    }

    VideoEncodeConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                      String codecName, String mimeType, MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // COLOR_FormatSurface marks the input as coming through a surface, matching
        // SurfaceEncoder.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        // Profile and level are set only when both are nonzero; a null or partly zero value leaves
        // them to the codec's choice.
        if (codecProfileLevel != null && codecProfileLevel.profile != 0 && codecProfileLevel.level != 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            format.setInteger("level", codecProfileLevel.level);
        }
        return format;
    }

    @Override
    public String toString() {
        return "VideoEncodeConfig{" + width + "x" + height + ", bitrate=" + bitrate + ", framerate=" + framerate
                + ", codec=" + codecName + ", mime=" + mimeType
                + (codecProfileLevel == null ? "" : ", " + CodecLevelFormatter.describe(codecProfileLevel)) + "}";
    }
}
