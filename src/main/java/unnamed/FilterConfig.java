/*
 * Holds a clip's or photo's render settings as plain mutable fields. Each is...Enabled check
 * compares its fields with their neutral values, so a renderer can skip that stage, and isDefault
 * combines those checks. clone gives copies. equals compares only part of the state the object
 * holds.
 */
package unnamed;

import android.graphics.PointF;
import android.text.TextUtils;

import java.util.Objects;

import jp.co.cyberagent.android.gpuimage.EffectLevel;

/**
 * A clip's or photo's look: a lookup filter (bitmapPath), colour adjustments, an overlay, and an
 * effect by its class name, with the frame time animated effects run at. Neutral values mean no
 * change; DEFAULT holds them all.
 */
public class FilterConfig implements Cloneable {

    /**
     * One shared instance with every neutral value. isDefault is true for it because its lookup
     * path and effect name are null.
     */
    public static final FilterConfig DEFAULT = new FilterConfig();

    private int filterId;
    private int effectId;
    private String bitmapPath;
    private String effectName;
    private boolean timeEnabled;
    private boolean photo;
    private boolean enabled = true;
    private float time;
    private float scale = 1f;

    private float brightness, warmth, tint, fade, highlights, shadows, vignette, grain, sharpen,
            hue, exposure, clarity;
    /**
     * Contrast and saturation are neutral at 1 and the other adjustments at 0. isAdjustEnabled
     * depends on these neutral values.
     */
    private float contrast = 1f, saturation = 1f;
    /**
     * At 1 the overlay is off, and any lower value, such as 0.6, turns it on.
     */
    private float overlayAlpha = 1f;
    private int highlightTint, shadowTint;
    /**
     * Null or an empty array means no curve, as isCurveEnabled checks.
     */
    private PointF[] curve;
    private EffectLevel effectLevel = EffectLevel.LEVEL_1;

    public int getFilterId() { return filterId; }
    public void setFilterId(int filterId) { this.filterId = filterId; }
    public int getEffectId() { return effectId; }
    public void setEffectId(int effectId) { this.effectId = effectId; }
    public String getBitmapPath() { return bitmapPath; }
    public void setBitmapPath(String bitmapPath) { this.bitmapPath = bitmapPath; }
    public String getEffectName() { return effectName; }
    public void setEffectName(String effectName) { this.effectName = effectName; }
    /**
     * Call this before setFrameTime. The flag is read only there, so changing it later does not
     * reset a time already stored.
     */
    public void setTimeEnabled(boolean timeEnabled) { this.timeEnabled = timeEnabled; }
    public boolean isPhoto() { return photo; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setScale(float scale) { this.scale = scale; }

    /** Seconds into the clip; effects that don't follow time stay at 0. */
    public void setFrameTime(float seconds) { this.time = timeEnabled ? seconds : 0f; }
    public float getTime() { return time; }

    public float getBrightness() { return brightness; }
    public float getContrast() { return contrast; }
    public float getSaturation() { return saturation; }
    public float getWarmth() { return warmth; }
    public float getTint() { return tint; }
    public float getFade() { return fade; }
    public float getHighlights() { return highlights; }
    public float getShadows() { return shadows; }
    public float getVignette() { return vignette; }
    public float getGrain() { return grain; }
    public float getSharpen() { return sharpen; }
    public float getHue() { return hue; }
    public float getExposure() { return exposure; }
    public float getClarity() { return clarity; }
    public float getOverlayAlpha() { return overlayAlpha; }
    public int getHighlightTint() { return highlightTint; }
    public int getShadowTint() { return shadowTint; }
    public PointF[] getCurve() { return curve; }
    public EffectLevel getEffectLevel() { return effectLevel; }

    public boolean isCurveEnabled() {
        return curve != null && curve.length > 0;
    }

    public boolean isAdjustEnabled() {
        // Floats are compared exactly, so even a brightness of 0.001 counts as an adjustment.
        return brightness != 0 || contrast != 1 || saturation != 1 || warmth != 0 || tint != 0
                || fade != 0 || highlights != 0 || shadows != 0 || vignette != 0 || grain != 0
                || sharpen != 0 || hue != 0 || exposure != 0 || clarity != 0;
    }

    public boolean isOverlayEnabled() {
        return overlayAlpha < 1f;
    }

    /** Nothing to draw: no lookup, no effect, no adjustment, no overlay. */
    public boolean isDefault() {
        // TextUtils.isEmpty treats null and "" alike, so either means no lookup and no effect. The
        // curve, the ids and the scale play no part in this check.
        return TextUtils.isEmpty(bitmapPath) && TextUtils.isEmpty(effectName)
                && !isAdjustEnabled() && !isOverlayEnabled();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the curve array and its PointF
        // objects with this config.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterConfig)) return false;
        FilterConfig f = (FilterConfig) o;
        // Time, scale, enabled, the two tints, the curve and the effect level are left out, so
        // configs that differ only in those fields are equal. Unlike isDefault, TextUtils.equals
        // treats null and "" as different.
        return filterId == f.filterId && effectId == f.effectId && photo == f.photo
                && TextUtils.equals(bitmapPath, f.bitmapPath) && TextUtils.equals(effectName, f.effectName)
                && brightness == f.brightness && contrast == f.contrast && saturation == f.saturation
                && warmth == f.warmth && tint == f.tint && fade == f.fade && highlights == f.highlights
                && shadows == f.shadows && vignette == f.vignette && grain == f.grain
                && sharpen == f.sharpen && hue == f.hue && exposure == f.exposure
                && clarity == f.clarity && overlayAlpha == f.overlayAlpha;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares.
        return Objects.hash(filterId, effectId, bitmapPath, effectName, brightness, contrast, saturation);
    }
}
