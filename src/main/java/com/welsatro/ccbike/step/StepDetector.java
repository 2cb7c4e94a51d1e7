/*
 * Counts steps from accelerometer events with a two-threshold state: mAboveHigh is set when the
 * vector magnitude goes over the upper bound, and a step fires when it later drops below the lower
 * one. Listeners added with addStepListener are called in the order they were added, once per
 * accepted step, on the thread delivering sensor events.
 */
package com.welsatro.ccbike.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:由加速度传感器数据检测步伐：合加速度先升过上阈值、再回落到下阈值以下算一步，
 * 两步之间至少间隔 MIN_STEP_INTERVAL_NS
 */
public class StepDetector implements SensorEventListener {
    private static final float HIGH_THRESHOLD = 11.5f;
    private static final float LOW_THRESHOLD = 9.0f;
    private static final long MIN_STEP_INTERVAL_NS = 250000000L;

    private final List<OnStepListener> mStepListeners = new ArrayList<>();
    private boolean mAboveHigh = false;
    private long mLastStepTime = 0;

    public void addStepListener(OnStepListener listener) {
        mStepListeners.add(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events with a null sensor are still processed.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // At rest the magnitude is about gravity, 9.8, between the two bounds, so a still phone
        // never fires.
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude > HIGH_THRESHOLD) {
            mAboveHigh = true;
        } else if (magnitude < LOW_THRESHOLD && mAboveHigh) {
            mAboveHigh = false;
            // A drop too soon after the last step still clears mAboveHigh and is discarded; e.g.
            // after a step at 0 s, a drop at 0.1 s is rejected and one at 0.3 s counts.
            // mLastStepTime starts at 0, so the first step passes.
            if (event.timestamp - mLastStepTime >= MIN_STEP_INTERVAL_NS) {
                mLastStepTime = event.timestamp;
                for (OnStepListener listener : mStepListeners) {
                    listener.onStep();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
