/*
 * Holds the state shared by every effect (level, photo flag, input size, time and a 4x4 vertex
 * matrix) and mirrors each value into a shader uniform. onInit() looks up the uniform locations,
 * onInitialized() replays the stored photo flag, level and matrix, and setter calls made after
 * that write straight through. create() is the factory that maps a FilterConfig effect name to a
 * subclass. GPUImageFilterChain drives an instance by setting photo and level on each config and
 * time on every frame. Subclasses change how levels and sizes reach their shader by overriding
 * setLevel() or needsInputSize().
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import unnamed.FilterConfig;

/**
 * Base for the effect filters, holding the level, input size, photo flag and time, and pushing
 * each to its uniform once that uniform's location is known.
 */
public class GPUEffectFilter extends GPUImageFilter {
    /**
     * Defaults to true, so onInitialized() sends 1 for isPhoto even if setPhoto() was never
     * called.
     */
    private boolean             photo = true;
    /**
     * Null until the base setLevel() runs, and onInitialized() skips it while null; a subclass
     * that overrides setLevel() without calling super leaves it null for good.
     */
    private   EffectLevel       level;
    /**
     * Set either by setInputSize() or by every output size change.
     */
    private   PointF            inputSize;
    /**
     * Holds the remainder left by setTime(), so it always lies strictly between -101 and 101.
     */
    private   float             time;

    /**
     * Uniform locations stay -1 until onInit() runs, so setters called earlier only store the value.
     */
    int                         levelLocation = -1;
    private int                 inputSizeLocation = -1;
    private int                 isPhotoLocation = -1;
    private int                 timeLocation = -1;
    private int                 mvpMatrixLocation = -1;
    private float[]             mvpMatrix   = new float[16];

    {
        // The initializer runs before the constructor body, so an effect with no matrix set still
        // sends the identity from onInitialized().
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public GPUEffectFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
        if (isPhotoLocation != -1) {
            setInteger(isPhotoLocation, photo ? 1 : 0);
        }
    }

    public void setLevel(EffectLevel filterLevel) {
        this.level = filterLevel;
        if (levelLocation != -1) {
            // The uniform receives the integer from getLevel(), not the enum itself.
            setInteger(levelLocation, level.getLevel());
        }
    }

    public PointF getInputSize() {
        return inputSize;
    }

    public void setInputSize(PointF inputSize) {
        this.inputSize = inputSize;
        if (inputSizeLocation != -1) {
            // A new two-float array, x then y, is built on every call.
            setFloatVec2(inputSizeLocation, new float[]{inputSize.x, inputSize.y});
        }
    }

    public float getTime() {
        return time;
    }

    /**
     * Java % keeps the sign of the time, so -5 gives -5 and is not sent, while 250 gives 48.
     */
    public void setTime(float time) {
        // 时间取模，负值不传给着色器
        this.time = time % 101;
        // Negative remainders stay stored but never reach the shader.
        if (timeLocation != -1 && this.time >= 0.0f) {
            setFloat(timeLocation, this.time);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // glGetUniformLocation returns -1 for a name the shader does not declare, so the matching
        // setter keeps only storing its value.
        levelLocation = GLES20.glGetUniformLocation(getProgram(), "level");
        inputSizeLocation = GLES20.glGetUniformLocation(getProgram(), "inputSize");
        isPhotoLocation = GLES20.glGetUniformLocation(getProgram(), "isPhoto");
        // The time uniform is named iTime, not time.
        timeLocation  = GLES20.glGetUniformLocation(getProgram(), "iTime");
        mvpMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "uMVPMatrix");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the photo flag and level again after init, since a value set before the uniform
        // lookup was only stored.
        setPhoto(photo);
        if (level != null) {
            setLevel(level);
        }
        // Input size and time are not replayed here: the size arrives on the next output size
        // change and the time on the next setTime().
        setMvpMatrix(mvpMatrix);
    }

    /**
     * The model-view-projection matrix of the effects' vertex shader (uMVPMatrix).
     */
    public void setMvpMatrix(float[] matrix) {
        mvpMatrix = matrix;
        if (mvpMatrixLocation != -1) {
            setUniformMatrix4f(mvpMatrixLocation, mvpMatrix);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The base sizing runs first, then the size is recorded here.
        super.onOutputSizeChanged(width, height);

        // The size is always stored, but only subclasses whose needsInputSize() returns true upload it as
        // inputSize.
        this.inputSize = new PointF((float) width, (float) height);
        if (needsInputSize()) {
            this.setInputSize(new PointF((float) width, (float) height));
        }
    }

    /**
     * 根据特效名称创建对应的滤镜，名称为空或未知时返回 null
     */
    public static GPUEffectFilter create(FilterConfig filterSettings) {
        // Names are matched exactly and case-sensitively with equals(); an unrecognised name falls
        // through to the final null.
        String name = filterSettings.getEffectName();
        if (name == null) {
            return null;
        }

        if (name.equals("GPUAberrationFilter")) {
            return new GPUAberrationFilter();
        } else if (name.equals("GPUAnaglyphFilter")) {
            return new GPUAnaglyphFilter();
        } else if (name.equals("GPUBlackWhiteFilter")) {
            return new GPUBlackWhiteFilter();
        } else if (name.equals("GPUCorruptFilter")) {
            return new GPUCorruptFilter();
        } else if (name.equals("GPUCreaseFilter")) {
            return new GPUCreaseFilter();
        } else if (name.equals("GPUCrosshatchFilter")) {
            return new GPUCrosshatchFilter();
        } else if (name.equals("GPUDiffuseFilter")) {
            return new GPUDiffuseFilter();
        } else if (name.equals("GPUEdgeFilter")) {
            return new GPUEdgeFilter();
        } else if (name.equals("GPUFlashLightFilter")) {
            return new GPUFlashLightFilter();
        } else if (name.equals("GPUFullMirrorFilter")) {
            return new GPUFullMirrorFilter();
        } else if (name.equals("GPUGlitchFilter")) {
            return new GPUGlitchFilter();
        } else if (name.equals("GPUHotLineFilter")) {
            return new GPUHotLineFilter();
        } else if (name.equals("GPUMirrorFilter")) {
            return new GPUMirrorFilter();
        } else if (name.equals("GPUMosaicFilter")) {
            return new GPUMosaicFilter();
        } else if (name.equals("GPUSnowFilter")) {
            return new GPUSnowFilter();
        } else if (name.equals("GPUSnowflakesFilter")) {
            return new GPUSnowflakesFilter();
        } else if (name.equals("GPUStarMapFilter")) {
            return new GPUStarMapFilter();
        } else if (name.equals("GPUStarMapFilterV2")) {
            return new GPUStarMapFilterV2();
        } else if (name.equals("GPUTriangleMosaicFilter")) {
            return new GPUTriangleMosaicFilter();
        } else if (name.equals("GPUWaveFilter")) {
            return new GPUWaveFilter();
        } else if (name.equals("GPUImageScanHorizontalLineFilter")) {
            return new GPUImageScanHorizontalLineFilter();
        } else if (name.equals("GPUImageScanVerticalLineFilter")) {
            return new GPUImageScanVerticalLineFilter();
        } else if (name.equals("GPUImageBulgeDistortionFilter")) {
            // The config name differs here from the class it creates.
            return new GPUBulgeDistortionFilter();
        } else if (name.equals("GPUImageTiltFilterGroup")) {
            return new GPUImageTiltFilterGroup();
        } else if (name.equals("ISGPUSwirlGroup")) {
            return new ISGPUSwirlGroup();
        } else if (name.equals("ISGPUBlurFilterGroup")) {
            // The blur group picks its class by level: LEVEL_1 uses one, every other level the
            // other, so a level change can need a new instance.
            if (filterSettings.getEffectLevel() == EffectLevel.LEVEL_1)
                return new ISGPUBlurFilterGroupLevel1();
            return new ISGPUBlurFilterGroup();
        } else if (name.equals("ISGPUSelectiveBlurGroup")) {
            return new ISGPUSelectiveBlurGroup();
        }

        return null;
    }

    /**
     * Linear blend; for 2, 6 and 0.25 it gives 3, and percent is not clamped.
     */
    protected float lerp(float oldValue, float newValue, float percent) {
        return oldValue + (newValue - oldValue) * percent;
    }

    /**
     * Subclasses return true to receive the output size as inputSize.
     */
    public boolean needsInputSize() {
        return false;
    }
}
