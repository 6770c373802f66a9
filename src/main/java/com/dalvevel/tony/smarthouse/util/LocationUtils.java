/*
 * Returns the language code of the default locale, such as "en".
 */
package com.dalvevel.tony.smarthouse.util;

import java.util.Locale;

public class LocationUtils {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
