package com.dalvevel.tony.smarthouse.util;

import java.util.Locale;

public class LocationUtils {

    public static String setLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
