package com.jalralin.instashot.saver;

/**
 * The clip encoder for clips the software decoder reads (those the device's decoder does not).
 */
public class SoftClipEncoder extends ClipEncoder {
}
