/*
 * Login error codes; the codes are not contiguous.
 */
package com.taltavik.rvs.viewer.constant;

public enum LoginError {
    NOERR(0), LOCAL_IP_ERR(1), WRONG_PACKAGE(999);

    private final int value;

    LoginError(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan; only 0, 1 and 999 map to constants, and anything else gives null.
     */
    public static LoginError valueOfInt(int value) {
        for (LoginError item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
