package com.priratix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.priratix.model.DeviceNetworkMetrics;
import com.priratix.model.MobileConfig;
import com.priratix.telemetry.Logger;

/**
 * Static store for login state, the mobile config and the last sent network metrics, kept apart
 * from AppPreferences's badges and flags.
 */
public class PreferenceStore {

    private static final String PREFS_NAME = "app_state";
    private static final String KEY_LOGGED_IN_BEFORE = "logged_in_before";
    private static final String KEY_FIRST_TIME_USE_COMPLETE = "first_time_use_complete";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_MOBILE_CONFIG = "mobile_config";
    private static final String KEY_NETWORK_METRICS = "network_metrics";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasLoggedInBefore(Context context) {
        return prefs(context).getBoolean(KEY_LOGGED_IN_BEFORE, false);
    }

    public static void markLoggedIn(Context context) {
        prefs(context).edit().putBoolean(KEY_LOGGED_IN_BEFORE, true).apply();
    }

    public static boolean isFirstTimeUseComplete(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_TIME_USE_COMPLETE, false);
    }

    public static void setFirstTimeUseComplete(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_TIME_USE_COMPLETE, true).apply();
    }

    /**
     * Drops the stored session token after the server refused the request to url. Whether the
     * user has logged in before is kept.
     */
    public static void clearLoginState(Context context, String url) {
        Logger.d("Clearing login state after unauthorized request to " + url);
        prefs(context).edit().remove(KEY_REFRESH_TOKEN).apply();
    }

    public static void saveRefreshToken(Context context, String refreshToken) {
        prefs(context).edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public static void saveMobileConfig(Context context, MobileConfig config) {
        prefs(context).edit().putString(KEY_MOBILE_CONFIG, GsonFactory.create().toJson(config)).apply();
    }

    /**
     * The last saved config, or null before the first one.
     */
    public static MobileConfig getMobileConfig(Context context) {
        String json = prefs(context).getString(KEY_MOBILE_CONFIG, null);
        return json != null ? GsonFactory.create().fromJson(json, MobileConfig.class) : null;
    }

    public static void saveNetworkMetrics(Context context, DeviceNetworkMetrics metrics) {
        prefs(context).edit().putString(KEY_NETWORK_METRICS, GsonFactory.create().toJson(metrics)).apply();
    }
}
