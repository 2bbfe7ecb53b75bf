/*
 * Reads app version, OS build, carrier, user agent, Wi-Fi state, SSID and the wlan0 MAC address
 * through the application context or system services each time it is asked, with nothing cached.
 * The advertising ID is fetched on a background thread and handed back on the main thread.
 * getVersionCode, getMacAddress and fetchAdvertisingId log a caught exception and answer 0 or null
 * instead of throwing.
 */
package com.priratix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.priratix.BaseApplication;
import com.priratix.callback.AdIdCallback;
import com.priratix.telemetry.Logger;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device and its connection, read when asked.
 */
public class DeviceInfo {

    public static int getVersionCode() {
        Context context = BaseApplication.getAppContext();
        try {
            // Looks up this app's own installed package, with flag 0 asking for no extra details;
            // 0 stands for unknown when the lookup throws.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
            return 0;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getCarrierName() {
        TelephonyManager manager = (TelephonyManager) BaseApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Null only when the telephony service itself is unavailable; otherwise it is whatever
        // operator name the service reports.
        return manager != null ? manager.getNetworkOperatorName() : null;
    }

    public static String getUserAgent() {
        // The VM's http.agent system property, which is null if unset.
        return System.getProperty("http.agent");
    }

    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when there is an active, connected network and its type is Wi-Fi; mobile data
        // or no network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * SSID of the connected Wi-Fi network, or null without one.
     */
    public static String getWifiSsid() {
        WifiManager manager = (WifiManager) BaseApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
        // getSSID returns the name wrapped in double quotes when it decodes as UTF-8, so callers
        // receive the quotes too.
        return info != null ? info.getSSID() : null;
    }

    /**
     * Hardware address of the wlan0 interface, read from the network interfaces because
     * WifiInfo hides it; null when there is none.
     */
    public static String getMacAddress() {
        try {
            // Every interface is listed, but only the one named wlan0, in any case, has its
            // hardware address read; all others yield null and are passed over.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getName().equalsIgnoreCase("wlan0") ? networkInterface.getHardwareAddress() : null;
                if (address != null) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : address) {
                        // Each byte prints as two uppercase hex digits, and %02X prints a negative
                        // byte as its unsigned value, e.g. (byte) -1 as FF. Every byte but the
                        // first gets a leading colon, so six bytes give 17 characters: six pairs
                        // and five colons.
                        builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            // A failure while listing interfaces is logged and falls through to null.
            Logger.e(e);
        }
        return null;
    }

    /**
     * Reads the advertising ID off the main thread and hands it to the callback on the main
     * thread; null when it cannot be read.
     */
    public void fetchAdvertisingId(final AdIdCallback callback) {
        // The Handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info = null;
                try {
                    // getAdvertisingIdInfo blocks and must not run on the main thread, hence the
                    // new thread; any exception leaves info null.
                    info = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.getAppContext());
                } catch (Exception e) {
                    Logger.e(e);
                }
                // A final copy is needed because info is reassigned and the posted Runnable can
                // capture only a final variable.
                final AdvertisingIdClient.Info result = info;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }
}
