package com.jalralin.stackblur;

import android.graphics.Bitmap;

/**
 * Stack blur in plain Java, used when the native library is not there: each pixel becomes the
 * triangle-weighted mean of the pixels within radius (weight radius + 1 at the centre, falling by
 * one a step), first along the rows, then along the columns. Edges repeat the border pixel.
 */
class JavaBlurProcess implements BlurProcess {

    @Override
    public Bitmap blur(Bitmap original, float radius) {
        // Works on a mutable ARGB copy, so the original is unchanged. The copy is returned even
        // when no blur is done.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        int r = (int) radius;
        if (r < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Sized to the longer side so the row and column passes can share the buffers.
        int[] line = new int[Math.max(w, h)];
        int[] out = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, r, line, out);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, r, line, out);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs n pixels starting at offset, stride apart. The weighted sum moves by one pixel by
     * dropping the "out" half (the r + 1 pixels up to x) and adding the "in" half (the r + 1
     * pixels after x).
     */
    static void blurLine(int[] pixels, int offset, int stride, int n, int r, int[] line, int[] out) {
        for (int i = 0; i < n; i++) {
            line[i] = pixels[offset + i * stride];
        }
        // Sum of the weights. For r = 2 this is 1 + 2 + 3 + 2 + 1 = 9 = 3 * 3.
        int div = (r + 1) * (r + 1);
        // Each 8-bit channel is blurred on its own, at shifts 0, 8, 16 and 24.
        for (int shift = 0; shift < 32; shift += 8) {
            long sum = 0;
            long outSum = 0;
            long inSum = 0;
            for (int i = -r; i <= r; i++) {
                int v = channel(line, i, n, shift);
                sum += (long) (r + 1 - Math.abs(i)) * v;
                // outSum holds the r + 1 pixels from -r to 0, and inSum those from 1 to r + 1.
                if (i <= 0) {
                    outSum += v;
                } else {
                    inSum += v;
                }
            }
            inSum += channel(line, r + 1, n, shift);
            for (int x = 0; x < n; x++) {
                // Adding div / 2 rounds to the nearest value.
                int v = (int) ((sum + div / 2) / div);
                // Shift 0 starts a new pixel; the later channels are ORed into it.
                out[x] = (shift == 0 ? 0 : out[x]) | (Math.min(255, v) << shift);
                // sum(x + 1) = sum(x) - out(x) + in(x + 1)
                sum += inSum - outSum;
                outSum += channel(line, x + 1, n, shift) - channel(line, x - r, n, shift);
                inSum += channel(line, x + r + 2, n, shift) - channel(line, x + 1, n, shift);
            }
        }
        for (int i = 0; i < n; i++) {
            pixels[offset + i * stride] = out[i];
        }
    }

    private static int channel(int[] line, int i, int n, int shift) {
        // Indexes past either end read the border pixel.
        int index = i < 0 ? 0 : (i >= n ? n - 1 : i);
        return (line[index] >>> shift) & 0xff;
    }
}
