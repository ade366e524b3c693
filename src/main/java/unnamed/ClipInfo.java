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
