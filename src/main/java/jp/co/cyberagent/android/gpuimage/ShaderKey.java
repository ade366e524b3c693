/*
 * Holds one constant per fragment shader. Each filter constructor passes its own constant to
 * GPUImageNativeLibrary.a and uses the returned text as its fragment shader. Each name is the
 * filter class name followed by FragmentShader, so a new filter needs a matching constant here.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Keys of the shader texts that the filters take from GPUImageNativeLibrary.a(key).
 */
public enum ShaderKey {
    KEY_GPUFullMirrorFilterFragmentShader,
    KEY_GPUHotLineFilterFragmentShader,
    KEY_GPUBulgeDistortionFilterFshFragmentShader,
    /**
     * GPUImageLookUpFilter's shader; it reads the second image through inputImageTexture2 on unit
     * 3.
     */
    KEY_GPUImageLookUpFilterFragmentShader,
    KEY_GPUImageAdjustFilterFragmentShader,
    KEY_GPUImageToolFilterFragmentShader,
    /**
     * GPUImageOverlayFilter's shader. It must declare mixturePercent and inputTextureCoordinate2,
     * otherwise the mix and second-coordinate steps are skipped.
     */
    KEY_GPUImageOverlayFilterFragmentShader,
    KEY_GPUAberrationFilterFragmentShader,
    KEY_GPUAnaglyphFilterFragmentShader,
    KEY_GPUBlackWhiteFilterFragmentShader,
    KEY_GPUCorruptFilterFragmentShader,
    KEY_GPUCreaseFilterFragmentShader,
    KEY_GPUCrosshatchFilterFragmentShader,
    KEY_GPUDiffuseFilterFragmentShader,
    KEY_GPUEdgeFilterFragmentShader,
    KEY_GPUFlashLightFilterFragmentShader,
    KEY_GPUGlitchFilterFragmentShader,
    KEY_GPUMirrorFilterFragmentShader,
    KEY_GPUMosaicFilterFragmentShader,
    KEY_GPUSnowFilterFragmentShader,
    KEY_GPUSnowflakesFilterFragmentShader,
    KEY_GPUStarMapFilterFragmentShader,
    KEY_GPUStarMapFilterV2FragmentShader,
    KEY_GPUTriangleMosaicFilterFragmentShader,
    KEY_GPUWaveFilterFragmentShader,
    KEY_GPUImageScanHorizontalLineFilterFragmentShader,
    KEY_GPUImageScanVerticalLineFilterFragmentShader,
    KEY_GPUImageTiltFilterGroupFragmentShader,
    KEY_ISGPUSwirlGroupFragmentShader,
    KEY_ISGPUBlurFilterGroupFragmentShader,
    KEY_ISGPUBlurFilterGroupLevel1FragmentShader,
    KEY_ISGPUSelectiveBlurGroupFragmentShader,
    /**
     * GPUImageIntensityFilter's shader. Without a uniform named intensity, setIntensity only
     * stores the value.
     */
    KEY_GPUImageIntensityFilterFragmentShader
}
