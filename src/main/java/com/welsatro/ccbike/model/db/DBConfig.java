/*
 * Database file name and schema version that DBHelper passes to SQLiteOpenHelper; raising the
 * version makes it call onUpgrade.
 */
package com.welsatro.ccbike.model.db;

public class DBConfig {
    /*************数据库相关**************/
    public static final String DATABASE_NAME = "db_ccbike";

    public static final int DATABASE_VERSION = 1;
}
