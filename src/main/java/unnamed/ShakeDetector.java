/*
 * Turns sensor samples into shake callbacks by comparing each sample with the previous one. A
 * sample that arrives less than 100 ms after the last accepted one is ignored. Every other sample
 * replaces the stored x, y, z and time.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;

public class ShakeDetector implements SensorEventListener {

    long lastUpdate;
    float lastX;
    float lastZ;
    float lastY;
    /**
     * Compared against the scaled rate of change; it is public so callers can tune it.
     */
    public int shakeThreshold = 1500;
    private Vibrator vibrator;
    private ShakeListener listener;

    public static interface ShakeListener {
        void onShake(Vibrator vibrator);
    }

    public ShakeDetector(Vibrator vibrator, ShakeListener listener) {
        this.vibrator = vibrator;
        this.listener = listener;
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        long actualTime = curTime - lastUpdate;
        if (actualTime < 100) {
            return;
        }
        lastUpdate = curTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        // The size of the change per millisecond, times 10000. Deltas of 3, 4 and 0 over 100 ms
        // give 5 / 100 * 10000 = 500, which is under the default 1500.
        float speed = (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / actualTime * 10000);
        lastX = x;
        lastY = y;
        lastZ = z;
        if (speed > shakeThreshold) {
            if (listener != null) {
                // The vibrator given to the constructor is passed on; the detector itself never
                // uses it.
                listener.onShake(vibrator);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
