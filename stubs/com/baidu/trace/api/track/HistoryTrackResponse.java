// Stand-in for the Baidu trace SDK's HistoryTrackResponse, parsed from the trace service's JSON.
package com.baidu.trace.api.track;

import java.util.ArrayList;
import java.util.List;

public class HistoryTrackResponse {
    private int status;
    private String message;
    private int total;
    private double distance;
    private List<TrackPoint> points;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Length of the track in metres.
     */
    public double getDistance() {
        return distance;
    }

    public List<TrackPoint> getTrackPoints() {
        return points == null ? new ArrayList<TrackPoint>() : points;
    }
}
