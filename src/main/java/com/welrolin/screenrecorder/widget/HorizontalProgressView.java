package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The seek bar under the editor's player: playback position, draggable. */
public class HorizontalProgressView extends SeekBar {
    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
