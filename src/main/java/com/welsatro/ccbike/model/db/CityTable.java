/*
 * Defines the region table that DBManager stores cities in: a text REGION_ID primary key, then the
 * parent's id, name, type and pinyin.
 */
package com.welsatro.ccbike.model.db;

public interface CityTable {
    String TABLE_NAME = "city_table";
    String FIELD_REGION_ID = "REGION_ID";
    String FIELD_PARENT_ID = "PARENT_ID";
    String FIELD_REGION_NAME = "REGION_NAME";
    String FIELD_REGION_TYPE = "REGION_TYPE";
    String FIELD_PINYIN = "PINYIN";

    /**
     * 创建数据表
     */
    String CREATE_TABLE =
            "create table if not exists " + TABLE_NAME + "([" + FIELD_REGION_ID + "] VARCHAR(255) PRIMARY KEY, ["
                    + FIELD_PARENT_ID + "] VARCHAR(255), " + "[" + FIELD_REGION_NAME + "] VARCHAR(255), ["
                    + FIELD_REGION_TYPE + "] VARCHAR(255),[" + FIELD_PINYIN + "] VARCHAR(255) ) ";

    /**
     * Binds four values in the listed order, region id, parent id, name and type; PINYIN is not
     * among them and stays null in rows this statement inserts.
     */
    String INSERT_SQL = "insert into " + TABLE_NAME + "(" + FIELD_REGION_ID + "," + FIELD_PARENT_ID + ","
            + FIELD_REGION_NAME + "," + FIELD_REGION_TYPE + ") values(?,?,?,?)";
}
