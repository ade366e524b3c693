package com.welrolin.screenrecorder.srvideoplay;

/** A player's state to restore: state, position (ms), duration (ms), video width, height, playing. */
class PlayerState {
    /**
     * Fields hold the constructor arguments in order: first is state, second position in ms, third
     * duration, fourth width, fifth height, sixth playing.
     */
    final int first;
    final int second;
    final int third;
    final int fourth;
    final int fifth;
    final boolean sixth;

    PlayerState(int state, int positionMs, int durationMs, int width, int height, boolean playing) {
        first = state;
        second = positionMs;
        third = durationMs;
        fourth = width;
        fifth = height;
        sixth = playing;
    }
}
