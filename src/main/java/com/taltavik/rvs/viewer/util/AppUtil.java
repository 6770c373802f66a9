/*
 * Reports the language code of the JVM's default locale.
 */
package com.taltavik.rvs.viewer.util;

import java.util.Locale;

public class AppUtil {
    public static String getDefaultRvsLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
