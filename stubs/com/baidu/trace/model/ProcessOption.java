// Stand-in for the Baidu trace SDK's ProcessOption. The stand-in trace service returns the raw
// points, so these options are accepted and change nothing.
package com.baidu.trace.model;

public class ProcessOption {

    public void setNeedDenoise(boolean needDenoise) {
    }

    public void setNeedVacuate(boolean needVacuate) {
    }

    public void setRadiusThreshold(int radiusThreshold) {
    }

    public void setTransportMode(TransportMode transportMode) {
    }
}
