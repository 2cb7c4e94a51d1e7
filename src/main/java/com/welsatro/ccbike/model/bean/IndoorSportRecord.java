/*
 * Indoor record that grows by steps rather than by locations: each addSteps call adds one step,
 * 0.0006 to distance and a fixed calorie amount, so 1000 calls add 0.6 to distance.
 */
package com.welsatro.ccbike.model.bean;

import com.welsatro.ccbike.library.map.SportUtil;

public class IndoorSportRecord extends SportRecord {

    private static final float PACE = 0.0006f;

    public IndoorSportRecord() {
        type = TYPE_INDOOR;
    }

    public void addSteps() {
        steps++;
        distance += PACE;
        calorie += SportUtil.calculateCalorie(50, PACE);
    }
}
