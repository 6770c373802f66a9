/*
 * Mutable holder for a district label and a time zone string; the constructor and setters store
 * values as given, with no checks or parsing.
 */
package com.dalvevel.tony.smarthouse.bean;

public class AreaInfor {
    private String distinct;

    private String timeZone;

    public AreaInfor(String distinct, String timeZone) {
        this.distinct = distinct;
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getDistinct() {
        return distinct;
    }

    public void setDistinct(String distinct) {
        this.distinct = distinct;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
