/*
 * Cloud request result codes, each paired with an integer value.
 */
package com.taltavik.rvs.viewer.constant;

public enum CloudResultCode {
    SUCCESS(0), NOT_ACTIVATED(1), FAILED(2);

    private final int value;

    CloudResultCode(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan; a code other than 0, 1 or 2 yields null.
     */
    public static CloudResultCode valueOfInt(int value) {
        for (CloudResultCode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
