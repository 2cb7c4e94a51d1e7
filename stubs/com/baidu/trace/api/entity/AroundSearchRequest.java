// Stand-in for the Baidu trace SDK's AroundSearchRequest: entities within a radius of a point.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;

public class AroundSearchRequest {
    private final LatLng center;
    private final double radius;
    private final int pageIndex;
    private final int pageSize;

    /**
     * The filter is not supported by the stand-in service (the app passes null); both coordinate
     * types can only be bd09ll.
     */
    public AroundSearchRequest(int tag, long serviceId, LatLng center, double radius,
            CoordType coordTypeInput, Object filterCondition, CoordType coordTypeOutput,
            int pageIndex, int pageSize) {
        this.center = center;
        this.radius = radius;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }
}
