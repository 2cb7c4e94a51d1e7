/*
 * Holds one packet entry read from upper-case JSON keys; time, amount and dates stay as unparsed
 * strings.
 */
package com.welsatro.ccbike.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Packet implements Serializable {
    @SerializedName("ID")
    public String id;
    @SerializedName("GET_TIME")
    public String time;
    @SerializedName("AMOUNT")
    public String amount;
    @SerializedName("PACKETNAME")
    public String packetName;
    @SerializedName("SEND_DATE")
    public String sendDate;
}
