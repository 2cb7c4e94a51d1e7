/*
 * Holds a reservation read from upper-case JSON keys; note that ADD_TIME fills startTime.
 */
package com.welsatro.ccbike.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Reservation implements Serializable {
    @SerializedName("ID")
    public String id;
    @SerializedName("LOCK_ID")
    public String lockId;
    @SerializedName("STATUS")
    public String status;
    @SerializedName("END_TIME")
    public String endTime;
    @SerializedName("ADD_TIME")
    public String startTime;

    /**
     * Only the exact status "0" counts as valid; null or any other value yields false.
     */
    public boolean isValid() {
        return "0".equals(status);
    }
}
