/*
 * Renders an image through a configurable chain of GPU filters: a lookup table, a tone curve, an
 * adjustment filter, an overlay and an optional named effect. setFilterConfig creates the filters
 * once, reloads the lookup bitmap and the effect only when their settings change, then rebuilds
 * the group's filter list in that fixed order. onDraw runs the merged list pass by pass through
 * intermediate frame buffers sized by onOutputSizeChanged, ending in the frame buffer set through
 * setOutputFrameBuffer. The stored FilterConfig is the old value that change checks compare
 * against, and onDestroy clears it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import com.jalralin.baseutils.utils.Preconditions;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;
import unnamed.BitmapCache2;
import unnamed.FilterConfig;

public class GPUImageFilterChain extends GPUImageFilterGroup {

    /**
     * Created together in initFilters; null until the first setFilterConfig, which uses the tone
     * curve filter being null as its first-call check.
     */
    private GPUImageAdjustFilter adjustFilter;
    private GPUImageOverlayFilter overlayFilter;
    private GPUImageToneCurveFilter toneCurveFilter;
    private GPUImageLookUpFilter lookUpFilter;
    /**
     * Built per effect name by GPUEffectFilter.create and may stay null when no effect matches.
     */
    private GPUEffectFilter effectFilter;

    /**
     * Last applied config; null before the first setFilterConfig and after onDestroy.
     */
    private FilterConfig filterConfig;

    private BitmapCache2 bitmapCache;

    /**
     * Read only in initFilters, so changing it after the filters exist does not swap the
     * adjustment filter.
     */
    private boolean useToolFilter = true;

    /**
     * The frame buffer the group draws into (0 is the screen).
     */
    private int outputFrameBuffer;

    /**
     * The chain's intermediate frame buffers and their textures (one fewer than the filters), and
     * the size they are made at. GPUImage 2.1.0's group returns to frame buffer 0 after each pass,
     * so GPUImageFilterChain draws its chain itself to end in outputFrameBuffer.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private int frameWidth;
    private int frameHeight;
    /**
     * Full-screen quad used for every pass after the first; the first pass uses the caller's
     * buffers instead.
     */
    private final FloatBuffer cube = buffer(GPUImageRenderer.CUBE);
    private final FloatBuffer texture = buffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    private final FloatBuffer flippedTexture =
            buffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));

    public GPUImageFilterChain() {
        super();

        bitmapCache = new BitmapCache2();
    }

    /**
     * 初始化所有滤镜
     */
    private void initFilters() {
        // 创建滤镜
        lookUpFilter = new GPUImageLookUpFilter();
        toneCurveFilter = new GPUImageToneCurveFilter();
        // The choice between the tool filter and the plain adjust filter is fixed here for as long
        // as this adjustFilter instance lives.
        adjustFilter = usesToolFilter() ? new GPUImageToolFilter() : new GPUImageAdjustFilter();
        overlayFilter = new GPUImageOverlayFilter();

        // 初始化各滤镜
        toneCurveFilter.ifNeedInit();
        adjustFilter.ifNeedInit();
        lookUpFilter.ifNeedInit();
        overlayFilter.ifNeedInit();
    }

    /**
     * 更新滤镜列表
     */
    private void updateFilters() {
        // Both lists are emptied and rebuilt from scratch, so a filter turned off in the config
        // drops out of the chain.
        List<GPUImageFilter> mergedFilters = getMergedFilters();
        List<GPUImageFilter> filters = getFilters();
        if (mergedFilters != null) {
            mergedFilters.clear();
        }

        if (filters != null) {
            filters.clear();
        }

        if (!TextUtils.isEmpty(filterConfig.getBitmapPath())) {
            filters.add(lookUpFilter);
        }

        if (filterConfig.isCurveEnabled()) {
            toneCurveFilter.setRgbCompositeControlPoints(filterConfig.getCurve());
            filters.add(toneCurveFilter);
        }

        if (filterConfig.isAdjustEnabled()) {
            applyAdjustments();
            filters.add(adjustFilter);
        }

        if (filterConfig.isOverlayEnabled()) {
            filters.add(overlayFilter);
            // Mix is the inverse of the overlay alpha: an alpha of 0.3 gives a mix of 0.7.
            overlayFilter.setMix(1.0F - filterConfig.getOverlayAlpha());
        }

        // 特效
        if (!TextUtils.isEmpty(filterConfig.getEffectName()) && effectFilter != null) {
            filters.add(effectFilter);
        }

        // 列表为空时，加入 adjustFilter 作为默认滤镜
        if (filters.isEmpty()) {
            filters.add(adjustFilter);
        }

        // Regenerates the merged list that onDraw and setMvpMatrix walk.
        updateMergedFilters();
    }

    /**
     * 应用调整设置
     */
    private void applyAdjustments() {
        // Values are pushed on each config change, even when only other settings moved.
        adjustFilter.setBrightness(filterConfig.getBrightness());
        adjustFilter.setContrast(filterConfig.getContrast());
        adjustFilter.setSaturation(filterConfig.getSaturation());
        adjustFilter.setWarmth(filterConfig.getWarmth());
        adjustFilter.setTint(filterConfig.getTint());
        adjustFilter.setFade(filterConfig.getFade());
        adjustFilter.setHighlights(filterConfig.getHighlights());
        adjustFilter.setShadows(filterConfig.getShadows());
        adjustFilter.setVignette(filterConfig.getVignette());
        adjustFilter.setGrain(filterConfig.getGrain());
        adjustFilter.setSharpen(filterConfig.getSharpen());
        adjustFilter.setHue(filterConfig.getHue());

        adjustFilter.setExposure(filterConfig.getExposure());
        adjustFilter.setHighlightTint(filterConfig.getHighlightTint());
        adjustFilter.setShadowTint(filterConfig.getShadowTint());
        adjustFilter.setClarity(filterConfig.getClarity());
    }

    /**
     * 设置滤镜特效，如果要更换另外一个滤镜文件，直接调用此方法即可
     *
     * @param settings 滤镜配置信息
     */
    public void setFilterConfig(Context context, FilterConfig settings) {
        Preconditions.requireNonNull(settings);

        // 如果不存在，则说明是首次设置
        if (toneCurveFilter == null) {
            // Must run before loadBitmap, which hands the bitmap to lookUpFilter.
            initFilters();
        }

        loadBitmap(context, settings);
        // Runs before filterConfig is replaced, because the change checks compare against the old config.
        updateEffect(settings);

        // 更新对象
        filterConfig = settings;
        // 将滤镜更新
        updateFilters();
    }

    /**
     * 加载位图
     */
    private void loadBitmap(Context context, FilterConfig settings) {
        Preconditions.requireNonNull(settings);

        if (settings.getBitmapPath() == null)
            return;

        // Skips the reload when the path matches the current config's, so repeated configs reuse
        // the bitmap already set.
        if ((filterConfig != null)
                && TextUtils.equals(filterConfig.getBitmapPath(), settings.getBitmapPath())) {
            return;
        }

        // 有缓存支持
        Bitmap bitmap = bitmapCache.getBitmap(context, settings.getBitmapPath());
        lookUpFilter.setBitmap(bitmap);
    }

    /**
     * 特效更新
     *
     * @param settings setting 设置
     */
    private void updateEffect(FilterConfig settings) {
        Preconditions.requireNonNull(settings);

        // 没有数据，则不更新
        if (settings.getEffectName() == null) {
            return;
        }

        // 特效发生变化时重建滤镜
        if (isEffectChanged(filterConfig, settings)) {
            // The previous effect's GL resources are released before its replacement is created.
            if (effectFilter != null) {
                effectFilter.destroy();
                effectFilter = null;
            }
            effectFilter = GPUEffectFilter.create(settings);
            if (effectFilter != null) {
                effectFilter.ifNeedInit();
            }
        }

        // 如果当前滤镜有效，则进行设置
        if (effectFilter != null) {
            // Photo mode and level are applied on every call, even when the effect itself was
            // kept.
            effectFilter.setPhoto(settings.isPhoto());
            effectFilter.setLevel(settings.getEffectLevel());
        }
    }

    /**
     * 确定 Effect 是否发生变化
     *
     * @return true 发生变化
     */
    private boolean isEffectChanged(FilterConfig oldSetting, FilterConfig newSettings) {
        // 没有数据，则不更新
        if (newSettings.getEffectName() == null) {
            return false;
        }

        // 旧的不存在，则直接使用
        if (oldSetting == null) {
            return true;
        }

        // 滤镜发生变化
        if (!TextUtils.equals(newSettings.getEffectName(), oldSetting.getEffectName())) {
            return true;
        }

        // 模糊过滤器变化 通过等级判断
        return TextUtils.equals(newSettings.getEffectName(), oldSetting.getEffectName())
                && TextUtils.equals(newSettings.getEffectName(), "ISGPUBlurFilterGroup")
                && ((newSettings.getEffectLevel() == EffectLevel.LEVEL_1 && oldSetting.getEffectLevel() != EffectLevel.LEVEL_1)
                    || (newSettings.getEffectLevel() != EffectLevel.LEVEL_1 && oldSetting.getEffectLevel() == EffectLevel.LEVEL_1));
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (effectFilter != null) {
            // Effect animation time comes from the current config on each frame.
            effectFilter.setTime(filterConfig.getTime());
        }

        // 当前组中的滤镜
        List<GPUImageFilter> filters = getFilters();

        // 更新列表中所有 GPUImageOverlayFilter 类型的滤镜
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageOverlayFilter) {
                GPUImageOverlayFilter overlayFilter = (GPUImageOverlayFilter) filter;
                // The overlay's second input is always the chain's original source texture,
                // flipped vertically, not the previous pass's output.
                overlayFilter.setTexture2(textureId, true);
                overlayFilter.setRotation(Rotation.NORMAL, false, true);
            }
        }

        // Queued GL tasks run before drawing so uniform changes take effect this frame.
        runPendingOnDrawTasks();
        List<GPUImageFilter> merged = getMergedFilters();
        if (!isInitialized() || merged == null || merged.isEmpty()) {
            return;
        }
        int size = merged.size();
        // Buffers are reused while enough exist; one fewer than the filter count is needed because
        // the last pass writes to outputFrameBuffer.
        if (frameBuffers == null || frameBuffers.length < size - 1) {
            createFrameBuffers(size - 1);
        }
        int previousTexture = textureId;
        // With three filters: pass 0 draws textureId into frameBuffers[0], pass 1 reads its
        // texture into frameBuffers[1], pass 2 reads that into outputFrameBuffer. With one filter
        // it draws straight to the output.
        for (int i = 0; i < size; i++) {
            boolean last = i == size - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
                    last ? outputFrameBuffer : frameBuffers[i]);
            if (!last) {
                GLES20.glClearColor(0, 0, 0, 0);
            }
            if (i == 0) {
                merged.get(i).onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else {
                // As in GPUImage's group: an even chain's last pass reads its input flipped.
                merged.get(i).onDraw(previousTexture, cube,
                        last && size % 2 == 0 ? flippedTexture : texture);
            }
            if (!last) {
                previousTexture = frameBufferTextures[i];
            }
        }
    }

    /**
     * Sizes the filters; the intermediate frame buffers are made again at the new size on the next
     * draw (the group's own are not made).
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Stored for createFrameBuffers, which runs lazily in onDraw.
        frameWidth = width;
        frameHeight = height;
        // Nulling the arrays makes onDraw rebuild them at the new size.
        destroyFrameBuffers();
        // Sizes the filters in the plain list; the group's own sizing is not called.
        for (GPUImageFilter filter : getFilters()) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    private void createFrameBuffers(int count) {
        destroyFrameBuffers();
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            // Each entry pairs a frame buffer with the texture it renders into, both at the
            // current output size.
            int[] result = GPUImageUtils.createFrameBuffer(frameWidth, frameHeight, false);
            frameBuffers[i] = result[0];
            frameBufferTextures[i] = result[1];
        }
    }

    private void destroyFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            // Cleared so a second call does nothing and onDraw's null check triggers recreation.
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }

    private static FloatBuffer buffer(float[] values) {
        // Four bytes per float in native byte order, as GL reads vertex data; position is reset to
        // 0 so reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onDestroy() {
        // Frame buffers go first, while the GL context used for drawing is still current.
        destroyFrameBuffers();
        // Filters in the list are freed by super; toneCurveFilter and overlayFilter are freed here only when they were left
        // out of it.
        super.onDestroy();

        // 不在滤镜列表中的 toneCurveFilter 需要单独销毁
        if (toneCurveFilter != null && !getFilters().contains(toneCurveFilter)) {
            toneCurveFilter.destroy();
            toneCurveFilter = null;
        }

        // 不在滤镜列表中的 overlayFilter 需要单独销毁
        if (overlayFilter != null && !getFilters().contains(overlayFilter)) {
            overlayFilter.destroy();
            overlayFilter = null;
        }

        if (bitmapCache != null) {
            // Drops cached lookup bitmaps so the next config reloads them.
            bitmapCache.clear();
        }

        // Clearing filterConfig means the next config counts as new and rebuilds the effect.
        filterConfig = null;
    }

    public boolean usesToolFilter() {
        return useToolFilter;
    }

    public void setUseToolFilter(boolean adjustFilter) {
        useToolFilter = adjustFilter;
    }

    /**
     * Sets the frame buffer the group's output goes into.
     */
    public void setOutputFrameBuffer(int frameBuffer) {
        outputFrameBuffer = frameBuffer;
    }

    /**
     * The effects' vertex matrix, handed to each effect filter of the group.
     */
    public void setMvpMatrix(float[] matrix) {
        // Reaches only effect filters already in the merged list; the matrix is not stored, so a
        // filter added later does not receive it.
        for (GPUImageFilter filter : getMergedFilters()) {
            if (filter instanceof GPUEffectFilter) {
                ((GPUEffectFilter) filter).setMvpMatrix(matrix);
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        // 如果当前配置不为空，则重新加载特效滤镜
        if (filterConfig != null) {
            // Old and new config are the same object here, so isEffectChanged returns false and
            // only photo mode and level are re-sent to the existing effect.
            updateEffect(filterConfig);
        }
    }
}
