/*
 * Local recording states, each paired with an integer code.
 */
package com.taltavik.rvs.viewer.constant;

public enum LocalRecordState {
    STOPPED(0), RECORDING(1), FAILED(2);

    private final int value;

    LocalRecordState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan; a code other than 0, 1 or 2 yields null, not FAILED.
     */
    public static LocalRecordState valueOfInt(int value) {
        for (LocalRecordState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
