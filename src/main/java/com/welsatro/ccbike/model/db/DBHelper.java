/*
 * Opens the app's SQLite database under DBConfig's name and version, and when the file is first
 * created runs the create statements for the city, sport record and location tables.
 */
package com.welsatro.ccbike.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context) {
        super(context, DBConfig.DATABASE_NAME, null, DBConfig.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CityTable.CREATE_TABLE);
        db.execSQL(SportRecordTable.CREATE_TABLE);
        db.execSQL(LocationTable.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
