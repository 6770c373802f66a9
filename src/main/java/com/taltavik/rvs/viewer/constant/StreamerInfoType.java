/*
 * Streamer info change kinds, each paired with an integer code.
 */
package com.taltavik.rvs.viewer.constant;

public enum StreamerInfoType {
    CLEAR(0), UPDATE(1);

    private final int value;

    StreamerInfoType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan; only 0 and 1 map to constants, and anything else returns null.
     */
    public static StreamerInfoType valueOfInt(int value) {
        for (StreamerInfoType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
