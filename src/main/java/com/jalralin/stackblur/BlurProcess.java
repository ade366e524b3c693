/*
 * Blur strategy: returns a blurred bitmap for a source bitmap and a radius.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

interface BlurProcess {
    Bitmap blur(Bitmap original, float radius);
}
