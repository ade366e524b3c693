/*
 * Renders the layers of a RenderRequest through one ClipRenderer per clip, created on demand. The
 * renderers share the pool, the bitmap mix renderer and the background renderer. Both primary and
 * secondary frames are rendered, but the texture returned is the primary one. setSize gives the
 * surface size passed to each ClipRenderer before it renders, and release frees all of them.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.jalralin.instashot.renderer.BackgroundRenderer;
import com.jalralin.instashot.renderer.BitmapTextureRenderer;
import com.jalralin.instashot.videoengine.MediaClipInfo;

import java.util.HashMap;
import java.util.Map;

public class RealCompositor {

    private Context context;
    private Map<MediaClipInfo, ClipRenderer> clipRenderers;
    private RenderPipeline texturePool;
    private int surfaceWidth, surfaceHeight;

    /**
     * Size of the previous layer's frame; both start at 0, so the first rendered layer differs and
     * triggers a pool release.
     */
    private int lastWidth, lastHeight;

    private BackgroundRenderer backgroundRenderer;

    private BitmapTextureRenderer mixRenderer;

    public RealCompositor(Context context, RenderPipeline texturePool) {
        this.context = context;
        this.clipRenderers = new HashMap<>();
        this.texturePool = texturePool;
        this.mixRenderer = new BitmapTextureRenderer();
        this.backgroundRenderer = new BackgroundRenderer(this.context);
    }

    public FrameTexture render(RenderRequest renderRequest) {
        long timestamp = renderRequest.timestamp;

        FrameTexture primaryTexture = null;
        FrameTexture secondaryTexture = null;

        if (renderRequest.primaryFrame != null) {
            primaryTexture = renderLayer(renderRequest.primaryFrame, timestamp);
        }

        if (renderRequest.secondaryFrame != null) {
            secondaryTexture = renderLayer(renderRequest.secondaryFrame, timestamp);
        }

        return selectFrame(primaryTexture, secondaryTexture, renderRequest);
    }

    private FrameTexture renderLayer(FrameInput p, long timestamp) {
        final int w;
        final int h;
        FrameTexture pFrame;
        if (p.bitmap != null) {
            w = p.bitmap.getWidth();
            h = p.bitmap.getHeight();
            // For bitmap input the pooled texture is put back at once and serves only for its
            // size, since ClipRenderer takes the pixels from the bitmap through the mix renderer.
            pFrame = texturePool.obtain(w, h);
            texturePool.recycle(pFrame);
        } else {
            w = p.clip.getVideoInfo().getWidth();
            h = p.clip.getVideoInfo().getHeight();
            pFrame = p.texture;
        }

        // A video layer without a texture falls back to a pooled one of the clip's video size.
        if (pFrame == null) {
            pFrame = texturePool.obtain(w, h);
            texturePool.recycle(pFrame);
        }

        // Any change in frame size from the previous layer makes the pool release before
        // rendering.
        if (lastWidth != pFrame.getWidth() || lastHeight != pFrame.getHeight()) {
            texturePool.release();
        }

        p.texture = pFrame;
        lastWidth = pFrame.getWidth();
        lastHeight = pFrame.getHeight();
        ClipRenderer pCR = getClipRenderer(p.clip);
        pCR.setSize(surfaceWidth, surfaceHeight);
        return pCR.render(p, timestamp);
    }

    private FrameTexture selectFrame(FrameTexture primary, FrameTexture secondary, RenderRequest renderRequest) {
        // Only the primary texture is returned; with no primary frame this is null.
        return primary;
    }

    private ClipRenderer getClipRenderer(MediaClipInfo clip) {
        // One renderer per clip key, kept until release; a new clip adds an entry that is not
        // removed before then.
        if (clipRenderers.containsKey(clip)) {
            return clipRenderers.get(clip);
        }
        final ClipRenderer tr = new ClipRenderer(context, texturePool, mixRenderer, backgroundRenderer);
        clipRenderers.put(clip, tr);
        return tr;
    }

    public void release() {
        for (Map.Entry<MediaClipInfo, ClipRenderer> entry : clipRenderers.entrySet()) {
            ClipRenderer renderer = entry.getValue();
            renderer.release();
        }
        clipRenderers.clear();

        backgroundRenderer.release();
        mixRenderer.release();

        Log.e("Compositor", "release RealCompositor");
    }

    public void setSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }
}
