package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Adjust filter: one uniform per adjustment (brightness, contrast, saturation ...). A value set
 * before the program exists is kept and sent once it does.
 */
public class GPUImageAdjustFilter extends GPUImageFilter {

    private final Map<String, Float> values = new LinkedHashMap<>();

    public GPUImageAdjustFilter() {
        this(GPUImageNativeLibrary.a(ShaderKey.KEY_GPUImageAdjustFilterFragmentShader));
    }

    protected GPUImageAdjustFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    private void set(String uniform, float value) {
        values.put(uniform, value);
        if (isInitialized()) {
            setFloat(GLES20.glGetUniformLocation(getProgram(), uniform), value);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (Map.Entry<String, Float> entry : values.entrySet()) {
            setFloat(GLES20.glGetUniformLocation(getProgram(), entry.getKey()), entry.getValue());
        }
    }

    public void a(float brightness) { set("brightness", brightness); }
    public void b(float contrast) { set("contrast", contrast); }
    public void i(float saturation) { set("saturation", saturation); }
    public void c(float warmth) { set("warmth", warmth); }
    public void e(float tint) { set("tint", tint); }
    public void j(float fade) { set("fade", fade); }
    public void k(float highlights) { set("highlights", highlights); }
    public void m(float shadows) { set("shadows", shadows); }
    public void l(float vignette) { set("vignette", vignette); }
    public void n(float grain) { set("grain", grain); }
    public void d(float sharpen) { set("sharpen", sharpen); }
    public void h(float exposure) { set("exposure", exposure); }
    public void f(float clarity) { set("clarity", clarity); }

    /** Highlight tint colour, sent as its packed int value. */
    public void b(int highlightTint) { set("highlightTint", highlightTint); }

    /** Shadow tint colour, sent as its packed int value. */
    public void g(int shadowTint) { set("shadowTint", shadowTint); }
}
