/*
 * Invitation details from JSON; the key "inviter" fills freeDay, "invitee" fills inviteeDay and
 * "number" fills inviteeNumber.
 */
package com.welsatro.ccbike.model.bean;

import com.google.gson.annotations.SerializedName;

public class Invitation {
    @SerializedName("inviter")
    public String freeDay;
    @SerializedName("invitee")
    public String inviteeDay;
    @SerializedName("number")
    public String inviteeNumber;
    @SerializedName("url")
    public String url;
}
