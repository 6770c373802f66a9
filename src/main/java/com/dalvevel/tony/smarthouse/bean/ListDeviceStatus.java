/*
 * Mutable record of one device in a list. The constructor sets the id, status, thumbnail URL,
 * upgrade flag, battery level, alias, URL and manage type. Password, AP mode and device type are
 * set afterwards by setters. Nothing is validated, and every setter replaces its field as given.
 */
package com.dalvevel.tony.smarthouse.bean;

public class ListDeviceStatus {
    private int status;
    private String deviceId;
    private String bitmapUrl;
    private int needUpgrade;
    private int batteryLevel;
    private String nickName;//设备别名
    private String deviceUrl;
    private int manageType;
    /**
     * Starts as null and is never set by the constructor, so an entry built without
     * setDevicePassword has no password.
     */
    private String devicePassword = null;
    private boolean isApMode = false;
    /**
     * Stays 0 until setDeviceType is called.
     */
    private int deviceType = 0;


    /**
     * Parameters start with deviceId and then status, the reverse of the field order; since one is
     * a String and the other an int, swapping them does not compile.
     */
    public ListDeviceStatus(String deviceId, int status, String bitmapUrl, int needUpgrade, int batteryLevel, String nickName, String deviceUrl, int manageType) {
        this.status = status;
        this.deviceId = deviceId;
        this.bitmapUrl = bitmapUrl;
        this.needUpgrade = needUpgrade;
        this.batteryLevel = batteryLevel;
        this.nickName = nickName;
        this.deviceUrl = deviceUrl;
        this.manageType = manageType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBitmapUrl() {
        return bitmapUrl;
    }

    public void setBitmapUrl(String bitmapUrl) {
        this.bitmapUrl = bitmapUrl;
    }

    public int getNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(int needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDeviceUrl() {
        return deviceUrl;
    }

    public void setDeviceUrl(String deviceUrl) {
        this.deviceUrl = deviceUrl;
    }

    public int getManageType() {
        return manageType;
    }

    public void setManageType(int manageType) {
        this.manageType = manageType;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    /**
     * The parameter is named apMode here, while the field and getter use isApMode.
     */
    public void setApMode(boolean apMode) {
        isApMode = apMode;
    }

    public boolean isApMode() {
        return isApMode;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public String toString() {
        // Lists only the eight constructor fields, so password, AP mode and device type do not
        // appear in the output.
        return "ListDeviceStatus{" +
                "status=" + status +
                ", deviceId='" + deviceId + '\'' +
                ", bitmapUrl='" + bitmapUrl + '\'' +
                ", needUpgrade=" + needUpgrade +
                ", batteryLevel=" + batteryLevel +
                ", nickName='" + nickName + '\'' +
                ", deviceUrl='" + deviceUrl + '\'' +
                ", manageType=" + manageType +
                '}';
    }
}
