/*
 * Accepts a password only if it is one or more ASCII letters or digits; null throws.
 */
package com.dalvevel.tony.smarthouse.util;

public class CheckPwUtils {

    public static boolean isPw(String password) {
        return password.matches("[A-Za-z0-9]+");
    }
}
