/*
 * Reports display rotation changes. Accelerometer events serve only as a frequent trigger; each
 * one reads the current rotation from the window manager instead of using the sensor values. The
 * first reading goes to onInitialRotation, and later readings call onRotationChanged only when the
 * rotation differs from the last one seen. Listening starts in the constructor; stop() unregisters
 * the listener and clears the callback.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationMonitor {

    /**
     * -1 means no rotation seen yet; the Surface rotation constants are 0 to 3, so -1 cannot clash
     * with them.
     */
    private int lastRotation = -1;
    private SensorEventListener sensorListener;
    private SensorManager sensorManager;
    private Context context;
    private RotationCallback callback;

    public OrientationMonitor(Context context, RotationCallback callback) {
        this.context = context;
        this.callback = callback;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service nothing is registered, and stop() then skips unregistering as
        // well.
        if (sensorManager == null) {
            return;
        }
        this.sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The window manager is fetched on every event; a missing one just drops that
                // event.
                WindowManager windowManager =
                        (WindowManager) OrientationMonitor.this.context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return;
                }
                int rotation = windowManager.getDefaultDisplay().getRotation();
                if (lastRotation == -1) {
                    lastRotation = rotation;
                    if (OrientationMonitor.this.callback != null) {
                        callback.onInitialRotation(rotation);
                    }
                    return;
                }
                // Unknown values and unchanged rotations are ignored, so frequent events give one
                // callback per change: readings 0, 0, 1, 1 give onInitialRotation(0) and then one
                // onRotationChanged(1).
                if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90 ||
                        rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) && lastRotation != rotation) {
                    if (OrientationMonitor.this.callback != null) {
                        OrientationMonitor.this.callback.onRotationChanged(rotation);
                    }
                    lastRotation = rotation;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        callback = null;
    }

    public interface RotationCallback {

        void onRotationChanged(int rotation);

        void onInitialRotation(int rotation);
    }

}
