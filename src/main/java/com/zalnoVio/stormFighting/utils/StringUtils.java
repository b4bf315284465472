/*
 * Non-null, non-empty check; strings of only whitespace count as valid.
 */
package com.zalnoVio.stormFighting.utils;

public class StringUtils {

    public static boolean valid(String str) {
        return str != null && str.length() > 0;
    }
}
