// Stand-in for the InMobi SDK: SDK set-up and user targeting.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

/**
 * All bodies are empty in this stub; the InMobi SDK's init starts the SDK, and its setters pass
 * targeting data to it.
 */
public class InMobiSdk {
    public enum LogLevel { ERROR }

    public enum Gender { MALE, FEMALE }

    public static void init(Context context, String accountId) {
    }

    public static void setLogLevel(LogLevel logLevel) {
    }

    public static void setAge(int age) {
    }

    public static void setGender(Gender gender) {
    }

    public static void setLocation(Location location) {
    }
}
