package com.jalralin.track.layouts;

/**
 * One touch step on the timeline panel: the touch point and its move, the scroll offsets of the
 * track and of the slider over its clip, the slider width, and the offsets worked out from them.
 */
class DragParams {
    float x, y;
    float dx, dy;
    float trackScrollOffset;
    float sliderScrollOffset;
    float sliderWidth;
    float offsetX, offsetY;
}
