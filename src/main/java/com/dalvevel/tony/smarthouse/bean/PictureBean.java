/*
 * A mutable pair of a picture URL and a time string, each with a getter and a setter. Both read
 * null until set.
 */
package com.dalvevel.tony.smarthouse.bean;

public class PictureBean {

    private String picUrl;
    private String time;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
