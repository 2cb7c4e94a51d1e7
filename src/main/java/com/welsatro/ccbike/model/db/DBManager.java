/*
 * Wraps one writable SQLite connection and offers typed reads and writes for three tables: city
 * regions, sport records and trip location points. initialize must run once with the Application
 * before the static instance is used, because it stays null until then; the connection opens in
 * the constructor and is not closed by any method shown here. City writes go through saveOrUpdate
 * inside a transaction, which checks for an existing REGION_ID to choose between update and
 * insert. Sport records keep their location list as JSON text and are rebuilt from it on read,
 * while trip points are appended one row at a time, read back in insertion order and cleared
 * together.
 */
package com.welsatro.ccbike.model.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import com.welsatro.ccbike.model.bean.City;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库操作管理类
 */

public class DBManager {
    /**
     * Opened once in the constructor and shared by every method below.
     */
    private SQLiteDatabase db;
    private DBHelper helper;

    /**
     * Public and mutable; a second initialize call replaces it with a new manager that has its own
     * helper and connection.
     */
    public static DBManager instance;

    public static void initialize(Application application) {
        instance = new DBManager(application);
    }

    private DBManager(Context context) {
        helper = new DBHelper(context);
        // Runs on the caller's thread, so initialize does disk I/O and, on a fresh install,
        // creates the tables through DBHelper.onCreate.
        db = helper.getWritableDatabase();
    }

    /**
     * 保存城市信息列表
     */
    public void save(@NonNull List<City> cityList) {
        // @NonNull is not enforced at runtime, so null is checked. An empty list still opens and
        // commits an empty transaction.
        if (cityList != null) {
            // One transaction covers the whole list, so every city commits together; if
            // saveOrUpdate throws, endTransaction runs without setTransactionSuccessful and every
            // row in the batch rolls back.
            db.beginTransaction();
            try {
                for (City city : cityList) {
                    saveOrUpdate(city);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 保存一个城市信息
     */
    public void save(@NonNull City city) {
        if (city != null) {
            db.beginTransaction();
            try {
                saveOrUpdate(city);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 保存城市信息
     */
    private void saveOrUpdate(@NonNull City city) {
        if (city != null) {
            // All five columns are written on both paths, so an update replaces the pinyin,
            // parent, name and type of the existing row.
            ContentValues values = new ContentValues();
            values.put(CityTable.FIELD_PINYIN, city.getPinyin());
            values.put(CityTable.FIELD_PARENT_ID, city.parentId);
            values.put(CityTable.FIELD_REGION_ID, city.regionId);
            values.put(CityTable.FIELD_REGION_NAME, city.regionName);
            values.put(CityTable.FIELD_REGION_TYPE, city.regionType);
            // isExist decides the branch on REGION_ID alone: saving a city with id "A1" twice
            // leaves one row holding the second save's values.
            if (isExist(city)) {
                db.update(CityTable.TABLE_NAME, values, CityTable.FIELD_REGION_ID + "=?", new String[]{city.regionId});
            } else {
                // A city with a null regionId always takes this branch, because isExist reports
                // false for it.
                db.insert(CityTable.TABLE_NAME, null, values);
            }
        }
    }

    /**
     * 查询城市信息
     */
    public List<City> queryCity(String parentId) {
        // Returns the direct children of parentId, or an empty list, never null, when none match;
        // parentId must not be null, for the reason given in isExist.
        List<City> cityList = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM ").append(CityTable.TABLE_NAME).append(" WHERE ").append(CityTable.FIELD_PARENT_ID)
                .append("=?");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{parentId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndex is looked up again on every row; SELECT * returns all five
                    // columns, so no lookup yields -1.
                    String pinyin = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_PINYIN));
                    String parent = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_PARENT_ID));
                    String regionId = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_REGION_ID));
                    String regionName = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_REGION_NAME));
                    String regionType = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_REGION_TYPE));
                    // The City constructor takes region id, parent, name, type and pinyin, which
                    // is not the order the columns are read above.
                    City city = new City(regionId, parent, regionName, regionType, pinyin);
                    cityList.add(city);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return cityList;
    }

    /**
     * 根据地区Id查询一个City
     */
    public City queryCityByRegion(String regionId) {
        // REGION_ID is the primary key, so only the first row is read; the result is null when
        // nothing matches.
        City result = null;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM ").append(CityTable.TABLE_NAME).append(" WHERE ").append(CityTable.FIELD_REGION_ID)
                .append("=?");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{regionId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String pinyin = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_PINYIN));
                String parentId = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_PARENT_ID));
                String foundRegionId = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_REGION_ID));
                String regionName = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_REGION_NAME));
                String regionType = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_REGION_TYPE));
                result = new City(foundRegionId, parentId, regionName, regionType, pinyin);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 根据类型查询城市信息
     */
    public List<City> queryCityByType(String type) {
        // Uses the same row mapping as queryCity, filtered on REGION_TYPE; with no ORDER BY, the
        // rows come back in whatever order SQLite returns them.
        List<City> cityList = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM ").append(CityTable.TABLE_NAME).append(" WHERE ").append(CityTable.FIELD_REGION_TYPE)
                .append("=?");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{type});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String pinyin = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_PINYIN));
                    String parentId = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_PARENT_ID));
                    String regionId = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_REGION_ID));
                    String regionName = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_REGION_NAME));
                    String regionType = cursor.getString(cursor.getColumnIndex(CityTable.FIELD_REGION_TYPE));
                    City city = new City(regionId, parentId, regionName, regionType, pinyin);
                    cityList.add(city);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return cityList;
    }

    /**
     * count(*) always returns exactly one row, so moveToFirst succeeds and the result is 0 when no
     * child matches.
     */
    public int getCityCount(String parentId) {
        int count = 0;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT count(*) AS num FROM ").append(CityTable.TABLE_NAME).append(" WHERE ")
                .append(CityTable.FIELD_PARENT_ID).append("=?");
        // String.valueOf turns a null parentId into the text "null", so a null argument counts
        // rows whose parent is that text instead of throwing.
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(parentId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("num"));
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 判断城市是否为空
     */
    public boolean isEmptyCity() {
        // True exactly when the city table has no rows at all, whatever their parents.
        int count = getTableRawCount(CityTable.TABLE_NAME);
        Log.i("test", "" + count);
        return count == 0;
    }

    /**
     * The table name is concatenated instead of bound, because identifiers cannot be placeholders;
     * its only caller passes the CityTable.TABLE_NAME constant.
     */
    private int getTableRawCount(String tablename) {
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT count(*) AS num FROM " + tablename, new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("num"));
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 判断城市是否已经存在
     */
    private boolean isExist(City city) {
        if (city.regionId == null) {
            Log.i("test", city.regionName);
            // No row's REGION_ID equals null, and a null cannot be bound as an argument.
            return false;
        }
        // Only the presence of a row matters: moveToNext is true if at least one row matches, and
        // its contents are not read.
        Cursor cursor = db.query(CityTable.TABLE_NAME, null, CityTable.FIELD_REGION_ID + "=?",
                new String[]{city.regionId}, null, null, null);
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }


    /************************************sport************************************************/
    /**
     * 保存运动信息
     */
    public void save(@NonNull SportRecord record) {
        // Unlike the city saves, there is no null check or transaction: a null record, start time
        // or end time throws NullPointerException, and insertOrThrow raises SQLException if the
        // insert fails; _ID is left for AUTOINCREMENT.
        ContentValues values = new ContentValues();
        values.put(SportRecordTable.FIELD_TYPE, record.getType());
        // The whole location list is stored as one JSON string, which the readers below parse back
        // into MyLocation objects.
        values.put(SportRecordTable.FIELD_LOCATION_LIST, JsonUtil.toJson(record.getLocationList()));
        values.put(SportRecordTable.FIELD_DISTANCE, record.getDistance());
        values.put(SportRecordTable.FIELD_SPEED, record.getSpeed());
        values.put(SportRecordTable.FIELD_PACE, record.getPace());
        // Dates are stored as epoch milliseconds and rebuilt with new Date(long) when read.
        values.put(SportRecordTable.FIELD_START_TIME, record.getStartTime().getTime());
        values.put(SportRecordTable.FIELD_END_TIME, record.getEndTime().getTime());
        values.put(SportRecordTable.FIELD_DURATION, record.getDuration());
        values.put(SportRecordTable.FIELD_STEPS, record.getSteps());
        values.put(SportRecordTable.FIELD_CALORIE, record.getCalorie());
        db.insertOrThrow(SportRecordTable.TABLE_NAME, null, values);
    }

    /**
     * 获取所有的运动记录
     */
    public ArrayList<SportRecord> getAllSportRecord() {
        ArrayList<SportRecord> list = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // Newest first by start time; an empty table yields an empty list.
        sql.append("SELECT * FROM ").append(SportRecordTable.TABLE_NAME).append(" ORDER BY ")
                .append(SportRecordTable.FIELD_START_TIME).append(" DESC ");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(SportRecordTable.FIELD_ID));
                int type = cursor.getInt(cursor.getColumnIndex(SportRecordTable.FIELD_TYPE));
                float distance = cursor.getFloat(cursor.getColumnIndex(SportRecordTable.FIELD_DISTANCE));
                float speed = cursor.getFloat(cursor.getColumnIndex(SportRecordTable.FIELD_SPEED));
                float pace = cursor.getFloat(cursor.getColumnIndex(SportRecordTable.FIELD_PACE));
                long time = cursor.getLong(cursor.getColumnIndex(SportRecordTable.FIELD_START_TIME));
                Date startTime = new Date(time);
                time = cursor.getLong(cursor.getColumnIndex(SportRecordTable.FIELD_END_TIME));
                Date endTime = new Date(time);
                int duration = cursor.getInt(cursor.getColumnIndex(SportRecordTable.FIELD_DURATION));
                int steps = cursor.getInt(cursor.getColumnIndex(SportRecordTable.FIELD_STEPS));
                double calorie = cursor.getDouble(cursor.getColumnIndex(SportRecordTable.FIELD_CALORIE));
                String locationJson = cursor.getString(cursor.getColumnIndex(SportRecordTable.FIELD_LOCATION_LIST));
                // The cast to ArrayList throws ClassCastException if fromJson2List returns a
                // different List type.
                List<MyLocation> locationList = JsonUtil.fromJson2List(locationJson, MyLocation.class);
                SportRecord record = SportRecord.createInstance(id, type, distance, speed, pace, steps, calorie,
                        startTime, endTime, duration, (ArrayList<MyLocation>) locationList);
                list.add(record);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 根据id获取一条运动记录
     */
    public SportRecord getSportRecord(int recordId) {
        // Returns null when no row has this id; the column mapping repeats getAllSportRecord's, so
        // a schema change must update both.
        SportRecord record = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(SportRecordTable.TABLE_NAME).append(" WHERE ")
                .append(SportRecordTable.FIELD_ID).append("=?");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(recordId)});
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(SportRecordTable.FIELD_ID));
            int type = cursor.getInt(cursor.getColumnIndex(SportRecordTable.FIELD_TYPE));
            float distance = cursor.getFloat(cursor.getColumnIndex(SportRecordTable.FIELD_DISTANCE));
            float speed = cursor.getFloat(cursor.getColumnIndex(SportRecordTable.FIELD_SPEED));
            float pace = cursor.getFloat(cursor.getColumnIndex(SportRecordTable.FIELD_PACE));
            long time = cursor.getLong(cursor.getColumnIndex(SportRecordTable.FIELD_START_TIME));
            Date startTime = new Date(time);
            time = cursor.getLong(cursor.getColumnIndex(SportRecordTable.FIELD_END_TIME));
            Date endTime = new Date(time);
            int duration = cursor.getInt(cursor.getColumnIndex(SportRecordTable.FIELD_DURATION));
            int steps = cursor.getInt(cursor.getColumnIndex(SportRecordTable.FIELD_STEPS));
            double calorie = cursor.getDouble(cursor.getColumnIndex(SportRecordTable.FIELD_CALORIE));
            String locationJson = cursor.getString(cursor.getColumnIndex(SportRecordTable.FIELD_LOCATION_LIST));
            List<MyLocation> locationList = JsonUtil.fromJson2List(locationJson, MyLocation.class);
            record = SportRecord.createInstance(id, type, distance, speed, pace, steps, calorie, startTime, endTime,
                    duration, (ArrayList<MyLocation>) locationList);
        }
        if (cursor != null) {
            cursor.close();
        }
        return record;
    }

    /**
     * 获取累计运动距离
     */
    public double getSportDistanceCount() {
        // SUM over an empty table gives SQL NULL, which getDouble reads as 0.0; distances 1.5 and
        // 2.0 give 3.5.
        double result = 0.0;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT SUM(").append(SportRecordTable.FIELD_DISTANCE).append(") AS count FROM ")
                .append(SportRecordTable.TABLE_NAME);
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getDouble(cursor.getColumnIndex("count"));
            cursor.close();
        }
        return result;
    }

    /******************************obike record*****************************************/
    public long saveTripLocation(MyLocation myLocation) {
        // Appends one point and leaves _TRIP_ID null; returns the new row id, or -1 if
        // SQLiteDatabase.insert fails.
        ContentValues values = new ContentValues();
        values.put(LocationTable.FIELD_LATITUDE, myLocation.getLatitude());
        values.put(LocationTable.FIELD_LONGITUDE, myLocation.getLongitude());
        values.put(LocationTable.FIELD_SPEED, myLocation.getSpeed());
        values.put(LocationTable.FIELD_LOC_TYPE, myLocation.getLocType());

        return db.insert(LocationTable.TABLE_NAME, null, values);
    }

    /**
     * 获取所有的运动坐标点
     */
    public ArrayList<Trip.Location> getAllTripLocation() {
        // Ordered by the autoincrement _ID, which is the order saveTripLocation stored the points;
        // _LOC_TYPE is not read.
        ArrayList<Trip.Location> list = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM ").append(LocationTable.TABLE_NAME).append(" ORDER BY ").append(LocationTable.FIELD_ID)
                .append(" ASC ");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Trip.Location location = new Trip.Location();
                // Trip.Location holds strings, so each number goes through String.valueOf: a
                // stored latitude of 30.5 becomes "30.5", and speed is read as a float before
                // formatting.
                location.latitude = String.valueOf(cursor.getDouble(cursor.getColumnIndex(LocationTable.FIELD_LATITUDE)));
                location.longitude = String.valueOf(cursor.getDouble(cursor.getColumnIndex(LocationTable.FIELD_LONGITUDE)));
                location.speed = String.valueOf(cursor.getFloat(cursor.getColumnIndex(LocationTable.FIELD_SPEED)));
                list.add(location);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 移除所有的运动坐标点
     */
    public void removeAllTripLocation() {
        // Has no WHERE clause, so every point is removed; AUTOINCREMENT keeps counting from the
        // highest id used, so points saved afterwards still sort after earlier ones.
        db.execSQL("DELETE FROM " + LocationTable.TABLE_NAME);
    }

}
