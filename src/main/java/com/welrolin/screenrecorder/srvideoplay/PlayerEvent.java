package com.welrolin.screenrecorder.srvideoplay;

/** Posted by the player: 366006 playback failed, 366007 the video cannot be opened, 366012 back pressed. */
class PlayerEvent {
    static final int TYPE_PLAY_ERROR = 366006;
    static final int TYPE_OPEN_ERROR = 366007;
    static final int TYPE_BACK = 366012;

    /**
     * One of the three TYPE_ codes above; the constructor accepts any int.
     */
    final int type;

    PlayerEvent(int type) {
        this.type = type;
    }
}
