// Stand-in for the Baidu trace SDK's EntityInfo: a tracked entity (a bike) with its custom
// columns and latest location.
package com.baidu.trace.api.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class EntityInfo {
    @SerializedName("entity_name")
    private String entityName;
    @SerializedName("entity_desc")
    private String entityDesc;
    private Map<String, String> columns;
    @SerializedName("latest_location")
    private LatestLocation latestLocation;

    public String getEntityName() {
        return entityName;
    }

    public String getEntityDesc() {
        return entityDesc;
    }

    public Map<String, String> getColumns() {
        return columns;
    }

    public LatestLocation getLatestLocation() {
        return latestLocation;
    }
}
