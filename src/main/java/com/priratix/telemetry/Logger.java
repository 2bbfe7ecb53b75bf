/*
 * Sends every message to android.util.Log under the single tag, with one method per level, plus a
 * short-toast helper and a class-name helper.
 */
package com.priratix.telemetry;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Static front for android.util.Log under one tag.
 */
public class Logger {

    private static final String TAG = "App";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable throwable) {
        // getMessage can be null; String.valueOf turns that into the text "null", so Log.e still
        // gets a message while the stack trace travels in the throwable.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getClassTag(Class<?> cls) {
        return cls.getSimpleName();
    }
}
