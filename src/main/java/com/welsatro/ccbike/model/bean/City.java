/*
 * Describes a region read from JSON through its snake_case keys, with a pinyin spelling that
 * CharacterParserUtil derives from the name when none is given. Identity rests on regionId alone,
 * so equals and hashCode ignore the name and the pinyin.
 */
package com.welsatro.ccbike.model.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welsatro.ccbike.utils.CharacterParserUtil;

import java.io.Serializable;

public class City implements Serializable {
    @SerializedName("region_id")
    public String regionId;
    @SerializedName("parent_id")
    public String parentId;
    @SerializedName("region_name")
    public String regionName;
    @SerializedName("region_type")
    public String regionType;
    private String pinyin;


    public City() {
    }

    public City(String regionId, String parentId, String regionName, String regionType, String pinyin) {
        this.regionId = regionId;
        this.parentId = parentId;
        this.regionName = regionName;
        this.regionType = regionType;
        this.pinyin = pinyin;
    }

    /**
     * Only the name and its pinyin are set here; regionId stays null.
     */
    public City(String name) {
        this.pinyin = CharacterParserUtil.getSelling(name);
        this.regionName = name;
    }

    @Override
    public String toString() {
        return regionName;
    }

    /**
     * Two cities with the same regionId are equal whatever their names, and cities without an id,
     * such as those from the name-only constructor, all equal one another.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        City city = (City) o;

        return regionId != null ? regionId.equals(city.regionId) : city.regionId == null;

    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, matching equals, which treats all null-id cities as equal.
        return regionId != null ? regionId.hashCode() : 0;
    }

    /**
     * A null or empty stored pinyin is recomputed from regionName on every call and not cached.
     */
    public String getPinyin() {
        return TextUtils.isEmpty(pinyin) ? CharacterParserUtil.getSelling(regionName) : pinyin;
    }
}
