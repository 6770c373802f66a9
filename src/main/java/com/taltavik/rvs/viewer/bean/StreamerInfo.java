/*
 * Immutable holder of a streamer's SDK version string.
 */
package com.taltavik.rvs.viewer.bean;

public class StreamerInfo {
    private String sdkVersion;

    public StreamerInfo(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
