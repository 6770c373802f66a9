/*
 * Video codec codes; H264 is the only one, with code 1.
 */
package com.taltavik.rvs.viewer.constant;

public enum RvsVideoType {
    H264(1);

    private final int value;

    RvsVideoType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
