/*
 * Holds fixed audio capture settings (microphone source, 44100 Hz, stereo input, 16-bit PCM, zero
 * minimum buffer) and reports audio as supported on every call.
 */
package com.welrolin.screenrecorder.utils;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class AudioConfig {

    private static int audioSource = MediaRecorder.AudioSource.MIC;
    private static int sampleRate = 44100;
    private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static int minBufferSize = 0;

    public static boolean isAudioSupported() {
        return true;
    }
}
