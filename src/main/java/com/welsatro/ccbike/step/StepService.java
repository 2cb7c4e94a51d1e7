/*
 * Android bound service that sends accelerometer events to a StepDetector, counts the steps the
 * detector reports through a StepDisplayer, and forwards each count to the one ICallback the bound
 * client registers. onCreate builds the detector, registers it with SensorManager at the fastest
 * rate, listens for screen-off broadcasts and wires the step displayer. onDestroy releases the
 * receiver and the sensor registration. The isRunning flag, set by startRunning and stopRunning,
 * gates only the forwarding of step counts.
 */
package com.welsatro.ccbike.step;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class StepService extends Service {

    /**
     * Starts as true, so steps are forwarded as soon as a callback is registered, without any call
     * to startRunning.
     */
    private boolean isRunning = true;
    /**
     * Holds a single client callback; registerCallback replaces any earlier one, and until one is
     * set, updates are only stored in the fields below.
     */
    private ICallback mCallback;

    /**
     * Latest totals copied in by the displayer listeners, so that each listener's passValue can
     * resend the stored value.
     */
    private float distance;// 距离
    private float speed;
    private int pace;
    private float calories;// 总消耗卡路里
    private int steps;// 步数

    private StepDetector mStepDetector;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    public interface ICallback {
        void onStepsChanged(int value);

        void onPaceChanged(int value);

        void onDistanceChanged(float value);

        void onSpeedChanged(float value);

        void onCaloriesChanged(float value);
    }

    /**
     * Local binder: clients in the same process call getService to reach this instance, then call
     * registerCallback.
     */
    private StepBinder mBinder = new StepBinder();

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only ACTION_SCREEN_OFF, so this branch runs on each screen-off
            // broadcast; unregistering first means the re-registration replaces the old
            // subscription instead of adding to it.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                unregisterDetector();
                registerDetector();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The detector must exist before registerDetector and initStepDisplayer run, because both
        // use it.
        mStepDetector = new StepDetector();
        // 获取传感器管理器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        registerDetector();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);

        initStepDisplayer();
    }

    public void registerCallback(ICallback callback) {
        this.mCallback = callback;
    }

    /**
     * Each step reaches stepDisplayer, whose listener stores the count in steps and then calls
     * passValue to forward it.
     */
    private void initStepDisplayer() {
        StepDisplayer stepDisplayer = new StepDisplayer();
        // 添加步数显示接口，并给出回调函数
        stepDisplayer.addListener(new StepDisplayer.OnStepsChangedListener() {

            @Override
            public void onStepsChanged(int value) {
                steps = value;
                passValue();
            }

            @Override
            public void passValue() {
                // Only the step path checks isRunning. After stopRunning, counts still accumulate
                // in steps but the client is not told; the first step after startRunning reports
                // the full total, for example 120 if 20 steps came during the pause.
                if (isRunning && mCallback != null) {
                    mCallback.onStepsChanged(steps);
                }
                Log.i("test", "步数变化：" + steps);
            }
        });
        // 将步数显示接口，添加到该类的捕捉回调集合中
        mStepDetector.addStepListener(stepDisplayer);
    }

    /**
     * Follows the same pattern for distance: it stores the displayer's running total and forwards
     * it, without checking isRunning.
     */
    private void initDistanceDisplayer() {
        DistanceDisplayer distanceDisplayer = new DistanceDisplayer(
                new DistanceDisplayer.OnDistanceChangedListener() {
                    @Override
                    public void onDistanceChanged(float value) {
                        distance = value;
                        passValue();
                    }

                    @Override
                    public void passValue() {
                        if (mCallback != null) {
                            mCallback.onDistanceChanged(distance);
                        }
                    }
                });
        mStepDetector.addStepListener(distanceDisplayer);
    }

    /**
     * Follows the same pattern for calories: it stores the running total and forwards it whenever
     * a callback is set.
     */
    private void initCaloriesDisplayer() {
        CaloriesDisplayer caloriesDisplayer = new CaloriesDisplayer(
                new CaloriesDisplayer.OnCaloriesChangedListener() {
                    @Override
                    public void onCaloriesChanged(float value) {
                        calories = value;
                        passValue();
                    }

                    @Override
                    public void passValue() {
                        if (mCallback != null) {
                            mCallback.onCaloriesChanged(calories);
                        }
                    }
                });
        mStepDetector.addStepListener(caloriesDisplayer);
    }

    /**
     * Pauses only the forwarding of step counts; the sensor stays registered and counting
     * continues.
     */
    public void stopRunning() {
        isRunning = false;
    }

    public void startRunning() {
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver and the sensor listener registered in onCreate.
        unregisterReceiver(mReceiver);
        unregisterDetector();
    }

    private void registerDetector() {
        // Looks the sensor up again on each registration; SENSOR_DELAY_FASTEST asks for the
        // highest rate the hardware delivers.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mStepDetector, mSensor,
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void unregisterDetector() {
        // Removes the detector from every sensor it was registered for.
        mSensorManager.unregisterListener(mStepDetector);
    }
}
