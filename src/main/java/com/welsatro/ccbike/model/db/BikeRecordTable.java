/*
 * Names the columns of a ride record table and builds its create statement: an autoincrement
 * integer key, the bike id, the route as text, float distance, speed and pace, LONG start, end and
 * duration, a DOUBLE cost and a two-character state.
 */
package com.welsatro.ccbike.model.db;

interface BikeRecordTable {
    String TABLE_NAME = "bike_record_table";
    String FIELD_ID = "_ID";
    String FIELD_BIKE_ID = "_BIKE_ID";
    String FIELD_LOCATION_LIST = "_LOCATION_LIST";
    String FIELD_DISTANCE = "_DISTANCE";
    String FIELD_SPEED = "_SPEED";
    String FIELD_PACE = "_PACE";
    String FIELD_START_TIME = "_START_TIME";
    String FIELD_END_TIME = "_END_TIME";
    String FIELD_DURATION = "_DURATION";
    String FIELD_COST = "_COST";
    String FIELD_STATE = "_STATE";

    /**
     * 创建数据表
     */
    String CREATE_TABLE =
            "create table if not exists " + TABLE_NAME + "([" + FIELD_ID + "] INTEGER PRIMARY KEY AUTOINCREMENT, ["
                    + FIELD_BIKE_ID + "] VARCHAR, [" + FIELD_LOCATION_LIST + "] VARCHAR, [" + FIELD_DISTANCE + "] FLOAT,"
                    + " [" + FIELD_SPEED + "] FLOAT," + "[" + FIELD_PACE + "] FLOAT," + "[" + FIELD_START_TIME
                    + "] LONG, [" + FIELD_END_TIME + "] LONG, " + "[" + FIELD_DURATION + "] LONG, [" + FIELD_COST
                    + "] DOUBLE, " + "[" + FIELD_STATE + "] VARCHAR(2) ) ";
}
