/*
 * A string-to-string map whose with() puts an entry and returns the same map, so several entries
 * can be added in one chained expression.
 */
package com.dalvevel.tony.smarthouse.util;

import java.util.HashMap;

public class Apiparams extends HashMap<String, String> {

    public Apiparams with(String key, String value) {
        put(key, value);
        return this;
    }
}
