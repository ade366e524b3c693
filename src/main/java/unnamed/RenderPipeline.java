/*
 * Size-keyed pool of FrameTextures. obtain reuses a recycled texture of matching size or creates a
 * new one, and recycle puts a texture back at the front of the list. totalMemorySize adds up the
 * bytes of created textures. When that total is over about a quarter of the reported available
 * memory, trimCache destroys pooled textures from the front.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.MemoryUtils;

public class RenderPipeline implements TextureAllocator {

    private final String tag = "FrameBufferCache";

    private List<FrameTexture> cachedFrames = new LinkedList<>();

    private long totalMemorySize = 0;
    private int totalFrameCount = 0;
    private long maxCacheSize;

    public RenderPipeline() {
        float maxMemory = MemoryUtils.getAvailableMemory();
        // The available memory is treated as megabytes, turned into bytes and divided by four; for
        // example, 512 gives 134,217,728 bytes.
        maxCacheSize = (long) (maxMemory * 1024f * 1024f / 4.0f);

        Logger.i(tag, "MaxCacheSize=" + maxCacheSize);
    }

    @Override
    public FrameTexture obtain(int width, int height) {
        FrameTexture cached = findCachedFrame(width, height);
        return cached != null ? cached : createFrame(width, height);
    }

    @Override
    public void recycle(FrameTexture frameCache) {
        // A texture already in the pool is ignored, so recycling it twice does not let obtain hand
        // it out twice.
        if (cachedFrames.contains(frameCache)) {
            return;
        }
        // The most recently recycled texture goes to index 0, which is where findCachedFrame
        // starts searching and trimCache removes first.
        cachedFrames.add(0, frameCache);
    }

    public void release() {
        for (FrameTexture frame : cachedFrames) {
            if (frame != null) {
                frame.destroy();
            }
        }
        cachedFrames.clear();
        totalMemorySize = 0;
        totalFrameCount = 0;
    }

    private FrameTexture findCachedFrame(int width, int height) {
        for (FrameTexture frame : cachedFrames) {
            if (frame.matches(width, height)) {
                // Removing inside the for-each does not fail, because the method returns before
                // the iterator moves on.
                cachedFrames.remove(frame);
                return frame;
            }
        }
        return null;
    }

    private FrameTexture createFrame(int width, int height) {
        FrameTexture frame = new FrameTexture();
        frame.init(this, width, height);
        // Trimming runs before the new texture's bytes are added, so the cap is checked against
        // the earlier total. Only pooled textures are destroyed, never ones handed out.
        trimCache();

        this.totalMemorySize += frame.getByteSize();
        this.totalFrameCount += 1;

        Logger.i(tag, "TotalMemorySize=" + totalMemorySize + ", TotalFrameBufferSize=" + totalFrameCount);
        return frame;
    }

    private void trimCache() {
        while (totalMemorySize > maxCacheSize && cachedFrames.size() > 0) {
            FrameTexture oldFrame = cachedFrames.remove(0);
            this.totalMemorySize -= oldFrame.getByteSize();
            this.totalFrameCount -= 1;
            oldFrame.destroy();
            Logger.i(tag, "release memory " + oldFrame.getWidth() + "x" + oldFrame.getHeight());
        }
    }
}
