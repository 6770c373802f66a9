/*
 * Immutable description of one recorded file. It holds the name, start and end times as strings,
 * and the size as a long.
 */
package com.taltavik.rvs.viewer.bean;

public class RecordFileInfo {
    private final String fileName;
    private final String startTime;
    private final String endTime;
    private final long fileSize;

    public RecordFileInfo(String fileName, String startTime, String endTime, long fileSize) {
        this.fileName = fileName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getFileSize() {
        return fileSize;
    }
}
