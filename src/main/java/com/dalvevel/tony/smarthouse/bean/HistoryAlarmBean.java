package com.dalvevel.tony.smarthouse.bean;

public class HistoryAlarmBean {

    private String alarmTime;
    private String videoLength;
    private String action;

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public String getAction() {
        return action;
    }
}
