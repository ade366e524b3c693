/*
 * Blends two inputs by a float sent to the mixturePercent uniform. The value comes from the
 * constructor (0.5 by default) and is sent again each time the filter is initialized.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageMixFilter extends GPUImageSecondInputFilter {
    private int mixLocation;
    private float mix;

    public GPUImageMixFilter(String fragmentShader) {
        // Defaults to an even 0.5 mix.
        this(fragmentShader, 0.5f);
    }

    public GPUImageMixFilter(String fragmentShader, float mixturePercent) {
        super(fragmentShader);

        // Only stored here, because there is no program yet; onInitialized sends it.
        this.mix = mixturePercent;
    }

    @Override
    public void onInit() {
        super.onInit();

        // The location is looked up after super.onInit() because getProgram() must return the program.
        mixLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        // Re-sends the stored value each time.
        setMix(mix);
    }

    public void setMix(float mixturePercent) {
        this.mix = mixturePercent;
        // The value is stored before it is sent, so a later re-initialization sends the latest
        // value and not the one from the constructor.
        setFloat(mixLocation, this.mix);
    }
}
