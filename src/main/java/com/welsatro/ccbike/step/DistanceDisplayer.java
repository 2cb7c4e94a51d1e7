/*
 * Keeps a running distance that grows by 0.0002 on every onStep call and reports each new total to
 * the optional listener. For example, after 5000 steps the float total is about 1.0.
 */
package com.welsatro.ccbike.step;

public class DistanceDisplayer implements OnStepListener {

    interface OnDistanceChangedListener {
        void onDistanceChanged(float distance);

        void passValue();
    }

    private float mDistance = 0;

    private OnDistanceChangedListener listener;

    public DistanceDisplayer(OnDistanceChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStep() {
        mDistance += 0.0002;
        if (listener != null) {
            listener.onDistanceChanged(mDistance);
        }
    }

    @Override
    public void passValue() {

    }
}
