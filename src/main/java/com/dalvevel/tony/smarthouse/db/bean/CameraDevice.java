/*
 * Holds one camera's settings and status as a plain mutable record that DaoSession registers with
 * CameraDeviceDao for storage. Values arrive either through the all-argument constructor or
 * through the no-argument constructor followed by setters. Each getter returns its field
 * unchanged, and no setter checks or converts its argument.
 */
package com.dalvevel.tony.smarthouse.db.bean;

public class CameraDevice {
    /**
     * A boxed Long rather than a primitive, so unlike every other numeric field it can be null and
     * a new object can carry no key at all.
     */
    private Long id;

    /**
     * queryDevice matches this value by equality and expects at most one stored row per value.
     */
    private String deviceId;
    private String nickName;
    /**
     * A plain int code with no range enforced here; it stays 0 when the no-argument constructor is
     * used.
     */
    private int onLineStatus;
    private int manageType;

    /**
     * Each String field can be null and is stored exactly as set, with no trimming or format
     * check.
     */
    private String deviceServer;
    private String deviceVersion;
    private String deviceType;
    private String deviceUsername;
    private String devicePassword;
    private String imageUrl;
    /**
     * Stored as given; nothing here bounds the value.
     */
    private int batteryLevel;
    private int wifiSingalLevel;
    private String hardWearVersion;
    private String serialNo;
    private int usbStatus;
    private int needUpgrade;
    private String ssid;
    /**
     * These four byte fields hold only -128 to 127, so a caller holding an int must cast it, and
     * out-of-range values wrap around during the cast.
     */
    private byte horizationalRevert;
    private byte verticalRevert;
    private byte pirState;
    private byte tamperState;

    private String captureUrl;
    /**
     * Kept as a String and never parsed in this class, unlike pushTime, which is a number.
     */
    private String interruptTime;
    /**
     * The four boolean fields default to false under the no-argument constructor.
     */
    private boolean startTalk;
    private boolean hasVoice;
    private boolean isRecording;
    private boolean openIrCut;
    /**
     * The only long field, so it can hold values beyond the int range that the other numeric
     * fields are limited to; it defaults to 0.
     */
    private long pushTime;
    /**
     * The disk figures are stored independently, and nothing keeps diskUseSpace plus diskFreeSpace
     * equal to diskTotal.
     */
    private int diskTotal;
    private int diskUseSpace;
    private int diskFreeSpace;
    private int diskState;
    /**
     * Record settings are raw ints with no set of allowed values checked in this class.
     */
    private int recordMode;
    private int recordAllTime;
    private int recordAlarmTime;
    private int timeZone;


    /**
     * Assigns every field in declaration order. Many neighbouring parameters share a type, such as
     * diskUseSpace and diskFreeSpace, or the four bytes, so a caller that swaps two of them
     * compiles but stores each value in the other's field.
     */
    public CameraDevice(Long id, String deviceId, String nickName, int onLineStatus, int manageType,
            String deviceServer, String deviceVersion, String deviceType, String deviceUsername,
            String devicePassword, String imageUrl, int batteryLevel, int wifiSingalLevel,
            String hardWearVersion, String serialNo, int usbStatus, int needUpgrade, String ssid,
            byte horizationalRevert, byte verticalRevert, byte pirState, byte tamperState,
            String captureUrl, String interruptTime, boolean startTalk, boolean hasVoice,
            boolean isRecording, boolean openIrCut, long pushTime, int diskTotal,
            int diskUseSpace, int diskFreeSpace, int diskState, int recordMode,
            int recordAllTime, int recordAlarmTime, int timeZone) {
        this.id = id;
        this.deviceId = deviceId;
        this.nickName = nickName;
        this.onLineStatus = onLineStatus;
        this.manageType = manageType;
        this.deviceServer = deviceServer;
        this.deviceVersion = deviceVersion;
        this.deviceType = deviceType;
        this.deviceUsername = deviceUsername;
        this.devicePassword = devicePassword;
        this.imageUrl = imageUrl;
        this.batteryLevel = batteryLevel;
        this.wifiSingalLevel = wifiSingalLevel;
        this.hardWearVersion = hardWearVersion;
        this.serialNo = serialNo;
        this.usbStatus = usbStatus;
        this.needUpgrade = needUpgrade;
        this.ssid = ssid;
        this.horizationalRevert = horizationalRevert;
        this.verticalRevert = verticalRevert;
        this.pirState = pirState;
        this.tamperState = tamperState;
        this.captureUrl = captureUrl;
        this.interruptTime = interruptTime;
        this.startTalk = startTalk;
        this.hasVoice = hasVoice;
        this.isRecording = isRecording;
        this.openIrCut = openIrCut;
        this.pushTime = pushTime;
        this.diskTotal = diskTotal;
        this.diskUseSpace = diskUseSpace;
        this.diskFreeSpace = diskFreeSpace;
        this.diskState = diskState;
        this.recordMode = recordMode;
        this.recordAllTime = recordAllTime;
        this.recordAlarmTime = recordAlarmTime;
        this.timeZone = timeZone;
    }

    /**
     * Leaves every field at its Java default: null for id and the Strings, 0 for the numbers and
     * false for the booleans.
     */
    public CameraDevice() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Replacing the id changes which row the DAO's update and delete target.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getOnLineStatus() {
        return onLineStatus;
    }

    public void setOnLineStatus(int onLineStatus) {
        this.onLineStatus = onLineStatus;
    }

    public int getManageType() {
        return manageType;
    }

    public void setManageType(int manageType) {
        this.manageType = manageType;
    }

    public String getDeviceServer() {
        return deviceServer;
    }

    public void setDeviceServer(String deviceServer) {
        this.deviceServer = deviceServer;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceUsername() {
        return deviceUsername;
    }

    public void setDeviceUsername(String deviceUsername) {
        this.deviceUsername = deviceUsername;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getWifiSingalLevel() {
        return wifiSingalLevel;
    }

    public void setWifiSingalLevel(int wifiSingalLevel) {
        this.wifiSingalLevel = wifiSingalLevel;
    }

    public String getHardWearVersion() {
        return hardWearVersion;
    }

    public void setHardWearVersion(String hardWearVersion) {
        this.hardWearVersion = hardWearVersion;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public int getUsbStatus() {
        return usbStatus;
    }

    public void setUsbStatus(int usbStatus) {
        this.usbStatus = usbStatus;
    }

    public int getNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(int needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Returns the raw byte, which Java widens with its sign when compared with an int.
     */
    public byte getHorizationalRevert() {
        return horizationalRevert;
    }

    public void setHorizationalRevert(byte horizationalRevert) {
        this.horizationalRevert = horizationalRevert;
    }

    public byte getVerticalRevert() {
        return verticalRevert;
    }

    public void setVerticalRevert(byte verticalRevert) {
        this.verticalRevert = verticalRevert;
    }

    public byte getPirState() {
        return pirState;
    }

    public void setPirState(byte pirState) {
        this.pirState = pirState;
    }

    public byte getTamperState() {
        return tamperState;
    }

    public void setTamperState(byte tamperState) {
        this.tamperState = tamperState;
    }

    public String getCaptureUrl() {
        return captureUrl;
    }

    public void setCaptureUrl(String captureUrl) {
        this.captureUrl = captureUrl;
    }

    public String getInterruptTime() {
        return interruptTime;
    }

    public void setInterruptTime(String interruptTime) {
        this.interruptTime = interruptTime;
    }

    /**
     * Boolean accessors use a get prefix instead of is, so the pair for the isRecording field is
     * getIsRecording and setIsRecording.
     */
    public boolean getStartTalk() {
        return startTalk;
    }

    public void setStartTalk(boolean startTalk) {
        this.startTalk = startTalk;
    }

    public boolean getHasVoice() {
        return hasVoice;
    }

    public void setHasVoice(boolean hasVoice) {
        this.hasVoice = hasVoice;
    }

    public boolean getIsRecording() {
        return isRecording;
    }

    public void setIsRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public boolean getOpenIrCut() {
        return openIrCut;
    }

    public void setOpenIrCut(boolean openIrCut) {
        this.openIrCut = openIrCut;
    }

    /**
     * Returns the 64-bit value as stored, with no unit conversion.
     */
    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public int getDiskTotal() {
        return diskTotal;
    }

    public void setDiskTotal(int diskTotal) {
        this.diskTotal = diskTotal;
    }

    public int getDiskUseSpace() {
        return diskUseSpace;
    }

    public void setDiskUseSpace(int diskUseSpace) {
        this.diskUseSpace = diskUseSpace;
    }

    public int getDiskFreeSpace() {
        return diskFreeSpace;
    }

    public void setDiskFreeSpace(int diskFreeSpace) {
        this.diskFreeSpace = diskFreeSpace;
    }

    public int getDiskState() {
        return diskState;
    }

    public void setDiskState(int diskState) {
        this.diskState = diskState;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public int getRecordAllTime() {
        return recordAllTime;
    }

    public void setRecordAllTime(int recordAllTime) {
        this.recordAllTime = recordAllTime;
    }

    public int getRecordAlarmTime() {
        return recordAlarmTime;
    }

    public void setRecordAlarmTime(int recordAlarmTime) {
        this.recordAlarmTime = recordAlarmTime;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
