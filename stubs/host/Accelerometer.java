// Stand-in for the phone's accelerometer while its holder walks: each step the magnitude of the
// acceleration swings once above and once below gravity (a sine of 3 m/s² around 9.81, 2 steps a
// second, sampled every 50 ms); the events go through Robolectric's ShadowSensorManager to the
// listeners, and the looper clock moves on with the walk.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

public class Accelerometer {
    private static final int STEP_MS = 500;
    private static final int SAMPLE_MS = 50;

    /** n steps of a walk, as the phone's accelerometer reports them. */
    public static void walk(Context context, int n) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(manager).addSensor(sensor);
        }
        for (int t = SAMPLE_MS; t <= n * STEP_MS; t += SAMPLE_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SAMPLE_MS));
            float magnitude = (float) (SensorManager.GRAVITY_EARTH + 3 * Math.sin(2 * Math.PI * t / STEP_MS));
            // mostly vertical, a little forward sway
            float[] values = {0.3f, 0.6f * magnitude, 0.8f * magnitude};
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos())
                    .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        }
    }
}
