/*
 * Recording triggers, with codes 1 to 3.
 */
package com.taltavik.rvs.viewer.constant;

public enum RvsRecordType {
    TIMING(1), ALARM(2), PRERECORD(3);

    private final int value;

    RvsRecordType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan; a code of 0, or any code above 3, returns null.
     */
    public static RvsRecordType valueOfInt(int value) {
        for (RvsRecordType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
