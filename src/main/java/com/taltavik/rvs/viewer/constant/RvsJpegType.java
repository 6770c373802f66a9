/*
 * JPEG kinds: icon (0) or full picture (1).
 */
package com.taltavik.rvs.viewer.constant;

public enum RvsJpegType {
    ICON(0), PICTURE(1);

    private final int value;

    RvsJpegType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
