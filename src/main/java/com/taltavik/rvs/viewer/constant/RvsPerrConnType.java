/*
 * Peer connection types, each paired with an integer code.
 */
package com.taltavik.rvs.viewer.constant;

public enum RvsPerrConnType {
    NONE(0), P2P(1);

    private final int value;

    RvsPerrConnType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan over values() and returns null for an unknown code.
     */
    public static RvsPerrConnType valueOfInt(int value) {
        for (RvsPerrConnType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
