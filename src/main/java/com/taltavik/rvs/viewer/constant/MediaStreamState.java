/*
 * Media stream states, with codes 1 to 3.
 */
package com.taltavik.rvs.viewer.constant;

public enum MediaStreamState {
    OPENED(1), FINISHED(2), FAILED(3);

    private final int value;

    MediaStreamState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan; a code of 0, or any code above 3, gives null.
     */
    public static MediaStreamState valueOfInt(int value) {
        for (MediaStreamState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
