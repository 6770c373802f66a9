/*
 * A plain record of a nullable Long id and an MP4 file name, both set together by the constructor
 * and each with a getter and a setter.
 */
package com.dalvevel.tony.smarthouse.db.bean;

public class DownedMp4 {

    private Long id;
    private String mp4FileName;

    public DownedMp4(Long id, String mp4FileName) {
        this.id = id;
        this.mp4FileName = mp4FileName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMp4FileName() {
        return mp4FileName;
    }

    public void setMp4FileName(String mp4FileName) {
        this.mp4FileName = mp4FileName;
    }
}
