/*
 * Login connection states, with codes 0 to 3.
 */
package com.taltavik.rvs.viewer.constant;

public enum LoginState {
    INIT(0), CONNECTING(1), CONNECTED(2), DISCONNECT(3);

    private final int value;

    LoginState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan over values() and returns null for an unknown code.
     */
    public static LoginState valueOfInt(int value) {
        for (LoginState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
