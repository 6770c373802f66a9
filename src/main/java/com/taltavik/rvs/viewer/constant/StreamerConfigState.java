/*
 * Streamer configuration states, each paired with an integer code.
 */
package com.taltavik.rvs.viewer.constant;

public enum StreamerConfigState {
    UNCONFIGURED(0), CONFIGURED(1);

    private final int value;

    StreamerConfigState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan; only 0 and 1 map to constants, and anything else returns null.
     */
    public static StreamerConfigState valueOfInt(int value) {
        for (StreamerConfigState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
