package com.brasavan.network.util;

/**
 * Small string checks used across the app.
 */
public class StringUtils {

    /**
     * True for null, "" and text of only white space.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * True when the text is an HTML page, such as a captive portal's answer, rather than data.
     */
    public static boolean isHtml(String value) {
        if (isEmpty(value)) {
            return false;
        }
        String start = value.trim().toLowerCase();
        return start.startsWith("<!doctype html") || start.startsWith("<html");
    }
}
