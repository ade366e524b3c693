package com.jalralin.instashot.saver;

/**
 * The clip encoder for clips the device's decoder reads (videos).
 */
public class HwClipEncoder extends ClipEncoder {
}
