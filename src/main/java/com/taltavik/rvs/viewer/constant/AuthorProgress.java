/*
 * Authorization states, each paired with an integer code.
 */
package com.taltavik.rvs.viewer.constant;

public enum AuthorProgress {
    NOT_AUTHORIZED(0), AUTHORIZED(1);

    private final int value;

    AuthorProgress(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Does a linear scan over values() and returns null for an unknown code.
     */
    public static AuthorProgress valueOfInt(int value) {
        for (AuthorProgress item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
