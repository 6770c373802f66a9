/*
 * Mutable holder of a percent, a connection count and a URL, filled through the constructor or the
 * setters with no validation.
 */
package com.dalvevel.tony.smarthouse.bean;

public class DevicesBean {
    private int percent;
    private int connectNum;
    private String url;

    public DevicesBean(int percent, int connectNum, String url) {
        this.percent = percent;
        this.connectNum = connectNum;
        this.url = url;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public void setConnectNum(int connectNum) {
        this.connectNum = connectNum;
    }

    public int getConnectNum() {
        return connectNum;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Prints all three fields; for example, percent 50, connectNum 2 and url "a" give
     * DevicesBean{percent=50, connectNum=2, url='a'}.
     */
    @Override
    public String toString() {
        return "DevicesBean{" +
                "percent=" + percent +
                ", connectNum=" + connectNum +
                ", url='" + url + '\'' +
                '}';
    }
}
