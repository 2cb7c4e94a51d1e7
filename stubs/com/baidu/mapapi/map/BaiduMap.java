// Stand-in for the Baidu map SDK's BaiduMap. Nothing is rendered: the map status, the markers,
// the trace line and the listeners are kept in memory, so a run can list the markers
// (getMarkers), tap one (performMarkerClick), move the map (setMapStatus) and read the trace.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    // 百度地图的默认中心(北京)与缩放级别
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private final List<Marker> markers = new ArrayList<>();
    private List<LatLng> trace = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /**
     * Applies the update, then tells the status-change listener, as a finished map move does.
     */
    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(mapStatus);
            statusChangeListener.onMapStatusChange(mapStatus);
            statusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public Marker addMarker(LatLng position, Bundle extraInfo, int iconRes) {
        Marker marker = new Marker(this, position, extraInfo, iconRes);
        markers.add(marker);
        return marker;
    }

    /**
     * The markers in drawing order (the top one last).
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /**
     * A tap on the marker: the result of the click listener, false when there is none.
     */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    void toTop(Marker marker) {
        if (markers.remove(marker)) {
            markers.add(marker);
        }
    }

    /**
     * Replaces the trace line with these points (null clears it).
     */
    public void setTrace(List<LatLng> points) {
        trace = points == null ? new ArrayList<LatLng>() : new ArrayList<>(points);
    }

    public List<LatLng> getTrace() {
        return Collections.unmodifiableList(trace);
    }
}
