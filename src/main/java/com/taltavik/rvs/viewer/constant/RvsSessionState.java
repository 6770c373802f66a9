/*
 * Session states, with codes 1 to 3.
 */
package com.taltavik.rvs.viewer.constant;

public enum RvsSessionState {
    INVALID(1), CONNECTED(2), DISCONNECTED(3);

    private final int value;

    RvsSessionState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan; a code of 0, or any code above 3, returns null rather than INVALID.
     */
    public static RvsSessionState vauleOfInt(int value) {
        for (RvsSessionState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
