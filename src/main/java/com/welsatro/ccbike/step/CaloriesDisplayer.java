/*
 * Adds SportUtil.calculateCalorie for a fixed weight of 50 and a fixed distance of 0.0002 to a
 * running total on every onStep call, then reports the new total to the listener given at
 * construction, if that listener is not null.
 */
package com.welsatro.ccbike.step;

import com.welsatro.ccbike.library.map.SportUtil;

public class CaloriesDisplayer implements OnStepListener {

    interface OnCaloriesChangedListener {
        void onCaloriesChanged(float calories);

        void passValue();
    }

    private float mCalories = 0;

    private OnCaloriesChangedListener listener;

    public CaloriesDisplayer(OnCaloriesChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStep() {
        double weight = 50d;
        double distanceOneStep = 0.0002f;
        mCalories += SportUtil.calculateCalorie(weight, distanceOneStep);
        if (listener != null) {
            listener.onCaloriesChanged(mCalories);
        }
    }

    @Override
    public void passValue() {

    }
}
