/*
 * Contract the displayers implement; each onStep call advances their running totals.
 */
package com.welsatro.ccbike.step;

public interface OnStepListener {
    void onStep();

    void passValue();
}
