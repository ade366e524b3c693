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

    /**
     * Compared as float, so tiny ratio differences can flip the result.
     */
    private static boolean isRatioBelow(Size2 size, double ratio) {
        float sizeRatio = (float)size.getWidth() / (float)size.getHeight();
        return sizeRatio < ratio;
    }

    /**
     * Returns {width block, height block}, 16 by default; the device tier may lower width to 8 and
     * height to 2 or 8.
     */
    private static int[] getBlockAlignment(Context context) {
        int[] alignment = new int[]{16, 16};
        int hwTier = PurchasePrefs.getWidthAlignType(context);
        int swTier = PurchasePrefs.getHeightAlignType(context);
        if (DeviceTier.needsWidthAlign8(hwTier)) {
            alignment[0] = 8;
        }

        if (DeviceTier.needsHeightAlign2(swTier)) {
            alignment[1] = 2;
        } else if (DeviceTier.needsHeightAlign8(swTier)) {
            alignment[1] = 8;
        }

        return alignment;
    }

    /**
     * Rounds up to a multiple of block, e.g. block 16 and 1081 gives 1088.
     */
    private static int alignUp(int block, double value) {
        int ceil = (int)Math.ceil(value);
        return ((ceil + block) - 1) / block * block;
    }

    /**
     * Truncates down to a multiple of block, e.g. 1081 becomes 1072.
     */
    private static int alignDown(int block, double value) {
        return (((int)value) / block) * block;
    }

    /**
     * Tries the four round-up/round-down combinations, drops those below the target ratio, and
     * picks the closest to it. If all are dropped, the MediaUtils rounded size is returned as is.
     */
    public static Size2 pickOutputSize(Context context, int width, int height, double ratio) {
        int[] alignment = SaveVideoHelper.getBlockAlignment(context);
        int blockWidth = alignment[0];
        int blockHeight = alignment[1];

        Size2[] candidates = new Size2[4];
        candidates[0] = new Size2(alignUp(blockWidth, width), alignUp(blockHeight, height));
        candidates[1] = new Size2(alignDown(blockWidth, width), alignDown(blockHeight, height));
        candidates[2] = new Size2(alignUp(blockWidth, width), alignDown(blockHeight, height));
        candidates[3] = new Size2(alignDown(blockWidth, width), alignUp(blockHeight, height));

        List<Size2> filtered = new ArrayList<>(Arrays.asList(candidates));
        Iterator<Size2> it = filtered.iterator();
        while (it.hasNext()) {
            if (isRatioBelow(it.next(), ratio)) {
                it.remove();
            }
        }

        double maxHeight = 2147483647.0D;
        Size2 outputSize = new Size2(MediaUtils.roundUpToEven(width), MediaUtils.roundUpToEven(height));

        for(Size2 candidateSize : filtered) {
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
