/*
 * Counts onStep calls and passes each new count to every registered OnStepsChangedListener, in the
 * order they were added.
 */
package com.welsatro.ccbike.step;

import java.util.ArrayList;

public class StepDisplayer implements OnStepListener {

    public interface OnStepsChangedListener {
        void onStepsChanged(int value);

        void passValue();
    }

    private ArrayList<OnStepsChangedListener> mListeners = new ArrayList<>();
    private int mStepCount = 0;

    @Override
    public void onStep() {
        mStepCount++;
        notifyStepsChanged();
    }

    @Override
    public void passValue() {
    }

    public void addListener(OnStepsChangedListener l) {
        // Null listeners are dropped, so notifyStepsChanged can call every entry without a check;
        // a listener added twice stays in the list twice and is notified twice.
        if (l != null) {
            mListeners.add(l);
        }
    }

    public void notifyStepsChanged() {

        for (OnStepsChangedListener l : mListeners) {
            l.onStepsChanged(mStepCount);
        }

    }
}
