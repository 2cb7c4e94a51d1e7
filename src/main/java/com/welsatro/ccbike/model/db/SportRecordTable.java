/*
 * Package-private schema for saved sport records, which DBManager fills from a SportRecord and
 * turns back into SportRecord objects.
 */
package com.welsatro.ccbike.model.db;

interface SportRecordTable {
    String TABLE_NAME = "sport_record_table";
    String FIELD_ID = "_ID";
    String FIELD_TYPE = "_TYPE";
    String FIELD_START_TIME = "_START_TIME";
    String FIELD_END_TIME = "_END_TIME";
    String FIELD_DISTANCE = "_DISTANCE";
    String FIELD_CALORIE = "_CALORIE";
    String FIELD_SPEED = "_SPEED";
    String FIELD_PACE = "_PACE";
    String FIELD_DURATION = "_DURATION";
    String FIELD_STEPS = "_STEPS";
    String FIELD_LOCATION_LIST = "_LOCATION_LIST";
    /**
     * 创建数据表
     */
    String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "([" + FIELD_ID
            + "] INTEGER PRIMARY KEY AUTOINCREMENT, [" + FIELD_TYPE + "] INTEGER, [" + FIELD_LOCATION_LIST
            + "] VARCHAR, [" + FIELD_DISTANCE + "] FLOAT, [" + FIELD_CALORIE + "] DOUBLE, [" + FIELD_SPEED + "] FLOAT,"
            + "[" + FIELD_PACE + "] FLOAT," + "[" + FIELD_START_TIME + "] LONG, [" + FIELD_END_TIME + "] LONG, [" + FIELD_DURATION
            + "] INTEGER, [" + FIELD_STEPS + "] INTEGER ) ";
}
