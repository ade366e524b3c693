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

/**
 * Filter chain rebuilt from a FilterConfig: bitmap blend, curve, adjust, overlay, then effect, in
 * that order.
 */
public class GPUImageFilterChain extends GPUImageFilterGroup {

    private GPUImageAdjustFilter o;
    private GPUImageOverlayFilter p;
    private GPUImageToneCurveFilter d;
    private GPUImageLookUpFilter c_5;
    private GPUEffectFilter q;

    private FilterConfig s;

    private BitmapCache2 t;

    private boolean r = true;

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
    private final FloatBuffer cube = buffer(GPUImageRenderer.CUBE);
    private final FloatBuffer texture = buffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    private final FloatBuffer flippedTexture =
            buffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));

    public GPUImageFilterChain() {
        super();

        t = new BitmapCache2();
    }

    /**
     * 初始化所有滤镜
     */
    private void d() {
        // 创建滤镜
        c_5 = new GPUImageLookUpFilter();
        d = new GPUImageToneCurveFilter();
        // The adjust filter type is fixed here, so flags changed later do not swap it.
        o = c() ? new GPUImageToolFilter() : new GPUImageAdjustFilter();
        p = new GPUImageOverlayFilter();

        // 初始化各滤镜
        d.ifNeedInit();
        o.ifNeedInit();
        c_5.ifNeedInit();
        p.ifNeedInit();
    }

    /**
     * 更新滤镜列表
     */
    private void q() {
        List<GPUImageFilter> b = getMergedFilters();
        List<GPUImageFilter> a = getFilters();
        if (b != null) {
            b.clear();
        }

        if (a != null) {
            a.clear();
        }

        if (!TextUtils.isEmpty(s.getBitmapPath())) {
            a.add(c_5);
        }

        if (s.isCurveEnabled()) {
            d.setRgbCompositeControlPoints(s.getCurve());
            a.add(d);
        }

        if (s.isAdjustEnabled()) {
            r();
            a.add(o);
        }

        if (s.isOverlayEnabled()) {
            a.add(p);
            // The overlay strength is inverted, so an alpha of 0.3 sends 0.7.
            p.a(1.0F - s.getOverlayAlpha());
        }

        // 特效
        if (!TextUtils.isEmpty(s.getEffectName()) && q != null) {
            a.add(q);
        }

        // 列表为空时，加入 o 作为默认滤镜
        if (a.isEmpty()) {
            a.add(o);
        }

        // Must follow the list change so the group picks up the new filters.
        updateMergedFilters();
    }

    /**
     * 应用调整设置
     */
    private void r() {
        o.a(s.getBrightness());
        o.b(s.getContrast());
        o.i(s.getSaturation());
        o.c(s.getWarmth());
        o.e(s.getTint());
        o.j(s.getFade());
        o.k(s.getHighlights());
        o.m(s.getShadows());
        o.l(s.getVignette());
        o.n(s.getGrain());
        o.d(s.getSharpen());
        o.c(s.getHue());

        o.h(s.getExposure());
        o.b(s.getHighlightTint());
        o.g(s.getShadowTint());
        o.f(s.getClarity());
    }

    /**
     * 设置滤镜特效，如果要更换另外一个滤镜文件，直接调用此方法即可
     *
     * @param settings 滤镜配置信息
     */
    public void a(Context context, FilterConfig settings) {
        Preconditions.requireNonNull(settings);

        // 如果不存在，则说明是首次设置
        if (d == null) {
            d();
        }

        b(context, settings);
        // Runs before s is replaced, because the change checks compare against the old config.
        a(settings);

        // 更新对象
        s = settings;
        // 将滤镜更新
        q();
    }

    /**
     * 加载位图
     */
    private void b(Context context, FilterConfig settings) {
        Preconditions.requireNonNull(settings);

        // A null path keeps the current bitmap instead of clearing it.
        if (settings.getBitmapPath() == null)
            return;

        // The same path as before skips reloading.
        if ((s != null)
                && TextUtils.equals(s.getBitmapPath(), settings.getBitmapPath())) {
            return;
        }

        // 有缓存支持
        Bitmap bitmap = t.getBitmap(context, settings.getBitmapPath());
        c_5.a(bitmap);
    }

    /**
     * 特效更新
     *
     * @param settings setting 设置
     */
    private void a(FilterConfig settings) {
        Preconditions.requireNonNull(settings);

        // 没有数据，则不更新
        if (settings.getEffectName() == null) {
            // A config without an effect name keeps the current effect filter.
            return;
        }

        // 特效发生变化时重建滤镜
        if (a(s, settings)) {
            if (q != null) {
                // The old effect is destroyed before the new one is made so its GL resources are
                // freed.
                q.destroy();
                q = null;
            }
            q = GPUEffectFilter.create(settings);
            if (q != null) {
                q.ifNeedInit();
            }
        }

        // 如果当前滤镜有效，则进行设置
        if (q != null) {
            q.setPhoto(settings.isPhoto());
            q.setLevel(settings.getEffectLevel());
        }
    }

    /**
     * 确定 Effect 是否发生变化
     *
     * @return true 发生变化
     */
    private boolean a(FilterConfig oldSetting, FilterConfig newSettings) {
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

    /**
     * Time is pushed each frame before drawing so animated effects advance.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (q != null) {
            q.setTime(s.getTime());
        }

        // 当前组中的滤镜
        List<GPUImageFilter> filters = getFilters();

        // 更新列表中所有 GPUImageOverlayFilter 类型的滤镜
        for (GPUImageFilter filter : filters) {
            // Overlay filters get the current input texture as their second input on every frame.
            if (filter instanceof GPUImageOverlayFilter) {
                GPUImageOverlayFilter overlayFilter = (GPUImageOverlayFilter) filter;
                overlayFilter.a(textureId, true);
                overlayFilter.a(Rotation.NORMAL, false, true);
            }
        }

        runPendingOnDrawTasks();
        List<GPUImageFilter> merged = getMergedFilters();
        if (!isInitialized() || merged == null || merged.isEmpty()) {
            return;
        }
        int size = merged.size();
        if (frameBuffers == null || frameBuffers.length < size - 1) {
            createFrameBuffers(size - 1);
        }
        int previousTexture = textureId;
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
        frameWidth = width;
        frameHeight = height;
        destroyFrameBuffers();
        for (GPUImageFilter filter : getFilters()) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    private void createFrameBuffers(int count) {
        destroyFrameBuffers();
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            int[] result = GPUImageUtils.createFrameBuffer(frameWidth, frameHeight, false);
            frameBuffers[i] = result[0];
            frameBufferTextures[i] = result[1];
        }
    }

    private void destroyFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onDestroy() {
        destroyFrameBuffers();
        // Filters in the list are freed by super; d and p are freed here only when they were left
        // out of it.
        super.onDestroy();

        // 不在滤镜列表中的 d 需要单独销毁
        if (d != null && !getFilters().contains(d)) {
            d.destroy();
            d = null;
        }

        // 不在滤镜列表中的 p 需要单独销毁
        if (p != null && !getFilters().contains(p)) {
            p.destroy();
            p = null;
        }

        if (t != null) {
            t.clear();
        }

        // Clearing s means the next config counts as new and rebuilds the effect.
        s = null;
    }

    public boolean c() {
        return r;
    }

    public void a(boolean adjustFilter) {
        r = adjustFilter;
    }

    /**
     * Sets the frame buffer the group's output goes into.
     */
    public void a_(int inputTextureId) {
        outputFrameBuffer = inputTextureId;
    }

    /**
     * The effects' vertex matrix, handed to each effect filter of the group.
     */
    public void b(float[] matrix) {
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
        if (s != null) {
            // Re-running the effect update re-applies the photo flag and level to the effect.
            a(s);
        }
    }
}
