/*
 * Picks an encoder output size near the requested width and height, aligned to codec block sizes
 * and close to a target aspect ratio. getBlockAlignment chooses block sizes from stored device
 * flags. pickOutputSize rounds each side up and down to make four candidates, drops those whose
 * ratio is below the target, and keeps the closest one. If none is left, it falls back to the
 * requested size rounded to even numbers.
 */
package unnamed;

import android.content.Context;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.data.PurchasePrefs;
import com.jalralin.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SaveVideoHelper {

    private static boolean isRatioBelow(ImageSize size, double ratio) {
        float sizeRatio = (float)size.getWidth() / (float)size.getHeight();
        return sizeRatio < ratio;
    }

    private static int[] getBlockAlignment(Context context) {
        // Starts at 16x16; the flags can reduce the width block to 8 and the height block to 2 or
        // 8.
        int[] alignment = new int[]{16, 16};
        int hwTier = PurchasePrefs.getWidthAlignType(context);
        int swTier = PurchasePrefs.getHeightAlignType(context);
        if (DeviceTier.hasFlag256(hwTier)) {
            alignment[0] = 8;
        }

        if (DeviceTier.hasFlag2(swTier)) {
            alignment[1] = 2;
        } else if (DeviceTier.hasFlag8(swTier)) {
            alignment[1] = 8;
        }

        return alignment;
    }

    /**
     * Rounds up to a multiple of block: with block 16, 1080 becomes 1088 and 1081 also becomes
     * 1088.
     */
    private static int alignUp(int block, double value) {
        int ceil = (int)Math.ceil(value);
        return ((ceil + block) - 1) / block * block;
    }

    private static int alignDown(int block, double value) {
        // Rounds down to a multiple of block: with block 16, 1080 becomes 1072.
        return (((int)value) / block) * block;
    }

    public static ImageSize pickOutputSize(Context context, int width, int height, double ratio) {
        int[] alignment = SaveVideoHelper.getBlockAlignment(context);
        int blockWidth = alignment[0];
        int blockHeight = alignment[1];

        ImageSize[] candidates = new ImageSize[4];
        candidates[0] = new ImageSize(alignUp(blockWidth, width), alignUp(blockHeight, height));
        candidates[1] = new ImageSize(alignDown(blockWidth, width), alignDown(blockHeight, height));
        candidates[2] = new ImageSize(alignUp(blockWidth, width), alignDown(blockHeight, height));
        candidates[3] = new ImageSize(alignDown(blockWidth, width), alignUp(blockHeight, height));

        // Copied into an ArrayList because the fixed-size list from Arrays.asList cannot remove
        // elements through its iterator.
        List<ImageSize> filtered = new ArrayList<>(Arrays.asList(candidates));
        Iterator<ImageSize> it = filtered.iterator();
        while (it.hasNext()) {
            if (isRatioBelow(it.next(), ratio)) {
                it.remove();
            }
        }

        // Starts the best difference at the int maximum so the first candidate always wins; with
        // strict less-than, ties keep the earlier candidate.
        double maxHeight = 2147483647.0D;
        ImageSize outputSize = new ImageSize(MediaUtils.roundUpToEven(width), MediaUtils.roundUpToEven(height));

        // For 1080x1920 at ratio 0.5625 with 16x16 blocks, 1072x1920 (0.558) is dropped and
        // 1088x1920 (0.567) is chosen.
        for(ImageSize candidateSize : filtered) {
            double diff = Math.abs((float)candidateSize.getWidth() / (float)candidateSize.getHeight() - ratio);
            if (diff < maxHeight) {
                maxHeight = diff;
                outputSize = candidateSize;
            }
        }

        Logger.info("SaveVideoHelper", "request videoWidth=" + width + ", videoHeight=" + height + ", outputSize=" + outputSize + ", ratio=" + ((float)outputSize.getWidth() / (float)outputSize.getHeight()) + ", outputVideoRatio=" + ratio);
        return outputSize;
    }
}
