package com.jalralin.instashot.util;

/**
 * Sizes for the render chain's halving passes.
 */
public class SizeUtils {

    /**
     * How many times size can be halved and stay at or above target: 2160 for 1080 gives 1,
     * 1080 for 1080 gives 0.
     */
    public static int getDownscaleCount(int size, int target) {
        int count = 0;
        if (target <= 0) {
            return 0;
        }
        while ((size >> (count + 1)) >= target) {
            count++;
        }
        return count;
    }
}
