/*
 * Defines the table of trip location points: an autoincrement id that records insertion order, a
 * trip id, latitude and longitude as doubles, speed as a float and a location type as text.
 */
package com.welsatro.ccbike.model.db;

public interface LocationTable {
    String TABLE_NAME = "location_table";
    String FIELD_TRIP_ID = "_TRIP_ID";
    String FIELD_ID = "_ID";
    String FIELD_LATITUDE = "_LATITUDE";
    String FIELD_LONGITUDE = "_LONGITUDE";
    String FIELD_SPEED = "_SPEED";
    String FIELD_LOC_TYPE = "_LOC_TYPE";
    /**
     * 创建数据表
     */
    String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "([" + FIELD_ID
            + "] INTEGER PRIMARY KEY AUTOINCREMENT, [" + FIELD_TRIP_ID + "] VARCHAR(255), [" + FIELD_LATITUDE + "] DOUBLE, [" + FIELD_LONGITUDE
            + "] DOUBLE, [" + FIELD_SPEED + "] FLOAT," + "[" + FIELD_LOC_TYPE
            + "] VARCHAR(255) ) ";

    /**
     * Binds five values in the listed order, trip id first; _ID is left out, so SQLite assigns it.
     */
    String INSERT_SQL = "insert into " + TABLE_NAME + "(" + FIELD_TRIP_ID + "," + FIELD_LATITUDE + "," + FIELD_LONGITUDE
            + "," + FIELD_SPEED + "," + FIELD_LOC_TYPE + ") values(?,?,?,?,?)";
}
