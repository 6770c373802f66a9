/*
 * Regex checks on whole strings: a phone number is exactly 11 digits, starting with 1 and then
 * 3–9. An email needs a dotted domain.
 */
package com.dalvevel.tony.smarthouse.util;

public class PhoneFormatCheckUtils {

    public static boolean isPhoneLegal(String str) {
        return str.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String str) {
        return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
