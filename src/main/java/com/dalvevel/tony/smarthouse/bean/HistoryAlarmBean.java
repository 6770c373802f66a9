/*
 * Turns one record item into three display strings when it is constructed: a formatted start time,
 * a length and a name.
 */
package com.dalvevel.tony.smarthouse.bean;

import java.util.Locale;

import tony.netsdk.NetStruct;

public class HistoryAlarmBean {

    private String alarmTime;
    private String videoLength;
    private String action;

    public HistoryAlarmBean(NetStruct.sdk_record_item_t item) {
        // Zero-pads the date and time, so a start of 2 Mar at 9:05:07 becomes the form "YYYY-03-02
        // 09:05:07".
        alarmTime = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d", item.startYear, item.startMon,
                item.startDay, item.startHour, item.startMin, item.startSec);
        // Uses only the hour, minute and second parts; a start at 10:05:30 with a stop at 10:07:10
        // gives 120 + 10 - 30 = 100.
        int seconds = (item.stopHour - item.startHour) * 3600 + (item.stopMin - item.startMin) * 60 + item.stopSec - item.startSec;
        // Gives 100 seconds as "01:40". Minutes are not wrapped into hours, so 3700 seconds gives
        // "61:40".
        videoLength = String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
        // trim strips leading and trailing whitespace and NUL characters from the name buffer.
        action = new String(item.name).trim();
    }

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
