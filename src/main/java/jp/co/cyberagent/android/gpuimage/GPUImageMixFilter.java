package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageMixFilter extends GPUImageSecondInputFilter {
    private int a;
    private float o;

    public GPUImageMixFilter(String fragmentShader) {
        // Defaults to an even 0.5 mix.
        this(fragmentShader, 0.5f);
    }

    public GPUImageMixFilter(String fragmentShader, float mixturePercent) {
        super(fragmentShader);

        this.o = mixturePercent;
    }

    @Override
    public void onInit() {
        super.onInit();

        // The location is looked up after super.onInit() because getProgram() must return the program.
        a = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        // Re-sends the stored value each time.
        a(o);
    }

    public void a(float mixturePercent) {
        this.o = mixturePercent;
        setFloat(a, this.o);
    }
}
