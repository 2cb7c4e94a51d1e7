/*
 * Gson-mapped NAME and ID pair whose toString returns only the name, or null.
 */
package com.welsatro.ccbike.model.bean;

import com.google.gson.annotations.SerializedName;

public class WorkType {
    @SerializedName("NAME")
    public String name;
    @SerializedName("ID")
    public String id;

    @Override
    public String toString() {
        return name;
    }
}
