/*
 * Turns HTTP headers, maps and argument lists into single strings for log lines.
 */
package com.priratix.util;

import java.util.List;
import java.util.Map;

import retrofit.client.Header;

/**
 * Formats SDK and HTTP values for log lines.
 */
public class AdLogUtils {

    public static String formatHeaders(List<Header> headers) {
        StringBuilder builder = new StringBuilder();
        for (Header header : headers) {
            // Each header becomes "Name: value; ", so two headers give "A: 1; B: 2; " with a
            // trailing separator, and an empty list gives "".
            builder.append(header.getName()).append(": ").append(header.getValue()).append("; ");
        }
        return builder.toString();
    }

    public static String formatMap(Map<?, ?> map) {
        // A null map prints as "null".
        return String.valueOf(map);
    }

    public static String formatArgs(List<?> args) {
        return String.valueOf(args);
    }
}
