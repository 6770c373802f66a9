/*
 * A streamer's presence states, with codes 0 to 4.
 */
package com.taltavik.rvs.viewer.constant;

public enum StreamerPresenceState {
    INIT(0), ONLINE(1), OFFLINE(2), USRNAME_PWD_ERR(3), CANUSE(4);

    private final int value;

    StreamerPresenceState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan over values(); a code outside 0 to 4 returns null, not INIT.
     */
    public static StreamerPresenceState valueOfInt(int value) {
        for (StreamerPresenceState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
