/*
 * Each setter stores its float under a uniform name and, once the GL program is initialized,
 * writes it straight to that uniform. onInitialized then writes every stored value, so the map
 * always holds the latest value of each uniform the filter has been given.
 */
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

    /**
     * Insertion-ordered, so onInitialized replays uniforms in the order they were first set;
     * setting a name again replaces its value without moving it.
     */
    private final Map<String, Float> values = new LinkedHashMap<>();

    public GPUImageAdjustFilter() {
        this(GPUImageNativeLibrary.a(ShaderKey.KEY_GPUImageAdjustFilterFragmentShader));
    }

    /**
     * Subclasses pass their own fragment shader, which must declare the uniforms the setters name;
     * glGetUniformLocation gives -1 for a name the shader lacks.
     */
    protected GPUImageAdjustFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    private void set(String uniform, float value) {
        values.put(uniform, value);
        if (isInitialized()) {
            // The location is looked up on every call rather than cached.
            setFloat(GLES20.glGetUniformLocation(getProgram(), uniform), value);
        }
    }

    @Override
    public void onInitialized() {
        // super runs first so the program exists before the uniform lookups below.
        super.onInitialized();
        for (Map.Entry<String, Float> entry : values.entrySet()) {
            setFloat(GLES20.glGetUniformLocation(getProgram(), entry.getKey()), entry.getValue());
        }
    }

    public void setBrightness(float brightness) { set("brightness", brightness); }
    public void setContrast(float contrast) { set("contrast", contrast); }
    public void setSaturation(float saturation) { set("saturation", saturation); }
    public void setWarmth(float warmth) { set("warmth", warmth); }
    public void setTint(float tint) { set("tint", tint); }
    public void setFade(float fade) { set("fade", fade); }
    public void setHighlights(float highlights) { set("highlights", highlights); }
    public void setShadows(float shadows) { set("shadows", shadows); }
    public void setVignette(float vignette) { set("vignette", vignette); }
    public void setGrain(float grain) { set("grain", grain); }
    public void setSharpen(float sharpen) { set("sharpen", sharpen); }
    public void setHue(float hue) { set("hue", hue); }
    public void setExposure(float exposure) { set("exposure", exposure); }
    public void setClarity(float clarity) { set("clarity", clarity); }

    /** Highlight tint colour, sent as its packed int value. */
    public void setHighlightTint(int highlightTint) { set("highlightTint", highlightTint); }

    /** Shadow tint colour, sent as its packed int value. */
    public void setShadowTint(int shadowTint) { set("shadowTint", shadowTint); }
}
