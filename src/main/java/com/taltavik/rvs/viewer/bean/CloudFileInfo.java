/*
 * Immutable record for one cloud file: an eid plus start and end times held as strings.
 */
package com.taltavik.rvs.viewer.bean;

public class CloudFileInfo {
    private final String eid;
    private final String startTime;
    private final String endTime;

    public CloudFileInfo(String eid, String startTime, String endTime) {
        this.eid = eid;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getEid() {
        return eid;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
