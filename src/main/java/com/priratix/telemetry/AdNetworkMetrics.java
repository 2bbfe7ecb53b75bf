package com.priratix.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.priratix.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts ad network events ("AdMob/loaded", ...) in memory; storeMetrics adds the counts to the
 * stored totals and starts counting afresh.
 */
public class AdNetworkMetrics {

    private static final String PREFS_NAME = "ad_network_metrics";
    private static AdNetworkMetrics instance;

    private final Map<String, Integer> counts = new HashMap<>();

    public static synchronized AdNetworkMetrics Instance() {
        if (instance == null) {
            instance = new AdNetworkMetrics();
        }
        return instance;
    }

    public synchronized void count(String network, String event) {
        String key = network + "/" + event;
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
    }

    /**
     * @param context where to store; null stores through the application context.
     */
    public synchronized void storeMetrics(Context context) {
        if (context == null) {
            context = BaseApplication.getAppContext();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            editor.putInt(entry.getKey(), prefs.getInt(entry.getKey(), 0) + entry.getValue());
        }
        editor.apply();
        Logger.d("AdNetworkMetrics - stored " + counts);
        counts.clear();
    }
}
