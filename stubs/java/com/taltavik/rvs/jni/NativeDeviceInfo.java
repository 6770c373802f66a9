// Stand-in for the Rvs SDK's native device information: what the viewer tells the service about itself, and the cid the service gave it.
package com.taltavik.rvs.jni;

public class NativeDeviceInfo {
    private static final NativeDeviceInfo instance = new NativeDeviceInfo();

    public static NativeDeviceInfo getInstance() {
        return instance;
    }

    public void setLanguage(String language) {
    }

    public void setOsVersion(String osVersion) {
    }

    public String getCid() {
        return StandInService.viewerCid;
    }

    public void setPushToken(String pushToken) {
    }

    public void setVersion(String version) {
    }
}
