/*
 * Base for a recorded sport session that holds totals (distance, speed, pace, steps, calorie,
 * duration) and the route as parallel lists of MyLocation and LatLng. Subclasses grow the totals
 * while recording; stop then fixes duration, derives speed and pace, and stamps the end time.
 * createInstance rebuilds a record from stored values and picks the subclass by type.
 */
package com.welsatro.ccbike.model.bean;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public abstract class SportRecord implements Serializable {
    protected static final int TYPE_INDOOR = 1;
    protected static final int TYPE_OUTDOOR = 2;
    protected ArrayList<MyLocation> locationList = new ArrayList<>();
    protected ArrayList<LatLng> latLngList = new ArrayList<>();
    //公里、公里每时、分每千米（配速）
    protected float distance = 0;
    //别名时速
    protected float speed = 0;
    //配速
    protected float pace = 0;
    protected Date startTime = new Date();
    protected Date endTime;
    protected int duration;   //秒
    protected int steps = 0;
    protected int id;
    protected int type = TYPE_OUTDOOR;
    protected double calorie = 0;

    /**
     * Any type other than TYPE_INDOOR gives an outdoor record. myLocations must not be null, since
     * it is iterated, and it is kept by reference, so later changes to either list show in both.
     */
    public static SportRecord createInstance(int id,int type, float distance, float speed, float pace, int steps,
            double calorie, Date startTime, Date endTime, int duration,
            ArrayList<MyLocation> myLocations) {
        SportRecord sportRecord;
        if (type == SportRecord.TYPE_INDOOR) sportRecord = new IndoorSportRecord();
        else sportRecord = new OutdoorSportRecord();

        sportRecord.id = id;
        sportRecord.steps = steps;
        sportRecord.locationList = myLocations;
        sportRecord.distance = distance;
        sportRecord.speed = speed;
        sportRecord.pace = pace;
        sportRecord.calorie = calorie;
        sportRecord.startTime = startTime;
        sportRecord.endTime = endTime;
        sportRecord.duration = duration;
        // latLngList starts empty in the new record, so this rebuilds it one-to-one from the
        // locations.
        for (MyLocation myLocation : myLocations) {
            sportRecord.latLngList.add(myLocation.getLatLng());
        }
        return sportRecord;
    }


    public LatLng getFirstLatLng() {
        return latLngList.isEmpty() ? null : latLngList.get(0);
    }

    public LatLng getLastLatLng() {
        return latLngList.isEmpty() ? null : latLngList.get(latLngList.size() - 1);
    }

    /**
     * Emptiness is judged by locations only, so an indoor record with steps but no locations still
     * reports empty.
     */
    public boolean isEmpty() {
        return locationList.isEmpty();
    }

    public void stop(int duration) {
        this.duration = duration;
        // Duration in seconds is turned into hours before dividing: distance 3 with duration 1800
        // gives speed 3 / 0.5 = 6 and pace 60 / 6 = 10. Float division does not throw, so a zero
        // duration or distance yields infinity or NaN here.
        this.speed = distance / ((float) duration / 3600);
        this.pace = 60 / speed;
        this.endTime = new Date();
    }

    public boolean isOutdoor() {
        return type == TYPE_OUTDOOR;
    }

    public boolean isIndoor() {
        return type == TYPE_INDOOR;
    }

    public int getType() {
        return type;
    }

    /**
     * Both list getters return shallow copies: callers can change the returned list without
     * touching the record, but the elements are shared.
     */
    public ArrayList<LatLng> getLatLngList() {
        return (ArrayList<LatLng>) latLngList.clone();
    }

    public ArrayList<MyLocation> getLocationList() {
        return (ArrayList<MyLocation>) locationList.clone();
    }


    public float getDistance() {
        return distance;
    }

    public float getSpeed() {
        return speed;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getDuration() {
        return duration;
    }

    public int getSteps() {
        return steps;
    }

    public double getCalorie() {
        return calorie;
    }

    public float getPace() {
        return pace;
    }

    public int getId() {
        return id;
    }
}
