package unnamed;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The saved video's size: whole codec blocks, as near the canvas ratio as they come. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorSaveSizeTest {

    /**
     * The first pair is the exact 16:9 case and must come back unchanged. The second pins only the
     * block rule and the ratio, not which of the two heights wins.
     */
    @Test
    public void outputSizeIsBlockAlignedNearestTheRatio() {
        Context context = RuntimeEnvironment.getApplication();
        // 16:9 at 720p: 1280 is whole blocks, 720 is 45 blocks of 16
        ImageSize size = SaveVideoHelper.pickOutputSize(context, 1280, 720, 16 / 9.0);
        assertEquals(1280, size.getWidth());
        assertEquals(720, size.getHeight());
        // 1081 high rounds to 1088 or 1072 - the one whose ratio is not below 1:1 and nearest it
        size = SaveVideoHelper.pickOutputSize(context, 1081, 1081, 1.0);
        assertEquals(0, size.getWidth() % 16);
        assertEquals(0, size.getHeight() % 16);
        // Both sides whole 16-pixel blocks, with the width-to-height ratio within 0.02 of 1:1.
        assertEquals(1.0, size.getWidth() / (double) size.getHeight(), 0.02);
    }
}
