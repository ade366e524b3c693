package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class ClipInfo implements Cloneable {
    @SerializedName("AP_0")
    public int mode = 0;

    @SerializedName("AP_1")
    public int direction = 0;

    @SerializedName("AP_2")
    public int repeatCount = 0;

    /**
     * Microseconds: half a second, i.e. 500000.
     */
    @SerializedName("AP_3")
    public long duration = TimeUnit.SECONDS.toMicros(1) / 2;

    @SerializedName("AP_4")
    public float startValue;

    @SerializedName("AP_5")
    public float endValue;

    @SerializedName("AP_6")
    public long startTime;

    /**
     * In, out and combo effect types (0 is none, see EffectFactory); a combo replaces in and out.
     */
    @SerializedName("AP_7")
    public int inAnimationType;

    @SerializedName("AP_8")
    public int outAnimationType;

    @SerializedName("AP_9")
    public int comboAnimationType;

    /**
     * Length of the in, out or combo effect, and the pause after a combo, in the item's time units.
     */
    @SerializedName("AP_10")
    public long animationDuration = TimeUnit.SECONDS.toMicros(1) / 2;

    @SerializedName("AP_11")
    public long restDuration;

    /**
     * Size of the item the effects move, in item pixels.
     */
    @SerializedName("AP_12")
    public float width;

    @SerializedName("AP_13")
    public float height;

    /**
     * A looping animation (loopType other than 0) repeats every loopDuration + loopInterval.
     */
    @SerializedName("AP_14")
    public int loopType;

    @SerializedName("AP_15")
    public long loopDuration;

    @SerializedName("AP_16")
    public long loopInterval;

    @SerializedName("AP_17")
    public float referenceSizeX;

    @SerializedName("AP_18")
    public float referenceSizeY;

    /**
     * The overlay's scale at save time (set by SaveParamBuilder on its own copy).
     */
    public float scaleX = 1;

    public float scaleY = 1;

    /**
     * An animated item is drawn unrotated and turned by the renderer, so its effects move it
     * before the turn; a still item has its turn drawn into the bitmap.
     */
    public boolean applyRotationToMatrix() {
        return inAnimationType != 0 || outAnimationType != 0 || comboAnimationType != 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (ClipInfo) super.clone();
    }

    /**
     * Only mode 1 combined with direction 1 is disabled; every other mode is always enabled.
     */
    public boolean isEnabled() {
        if (mode == 1) {
            return direction != 1;
        }
        return true;
    }
}
