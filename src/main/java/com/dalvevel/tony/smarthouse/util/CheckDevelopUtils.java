/*
 * Reports whether a username starts with a fixed prefix; a null username always returns false.
 */
package com.dalvevel.tony.smarthouse.util;

public class CheckDevelopUtils {

    private static final String DEVELOPER_PREFIX = "19900000";

    public static boolean isDeveloper(String username) {
        return username != null && username.startsWith(DEVELOPER_PREFIX);
    }
}
