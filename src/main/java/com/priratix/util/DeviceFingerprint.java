/*
 * A snapshot of app and device values, each read once in the constructor from DeviceInfo or the
 * application context, so later changes such as a new Wi-Fi network are not reflected. Carrier,
 * SSID and MAC stay null when DeviceInfo finds nothing, and versionCode is 0 when the package
 * lookup fails.
 */
package com.priratix.util;

import com.priratix.BaseApplication;

/**
 * The device fingerprint the API receives (PriratixApiClient.sendDeviceFingerprint), taken from
 * the device when built.
 */
public class DeviceFingerprint {

    private final String packageName;
    private final int versionCode;
    private final String osVersion;
    private final String deviceModel;
    private final String carrierName;
    private final String userAgent;
    private final String wifiSsid;
    private final String macAddress;

    /**
     * BaseApplication's context must exist before this constructor runs.
     */
    public DeviceFingerprint() {
        packageName = BaseApplication.getAppContext().getPackageName();
        versionCode = DeviceInfo.getVersionCode();
        osVersion = DeviceInfo.getOsVersion();
        deviceModel = DeviceInfo.getDeviceModel();
        carrierName = DeviceInfo.getCarrierName();
        userAgent = DeviceInfo.getUserAgent();
        wifiSsid = DeviceInfo.getWifiSsid();
        macAddress = DeviceInfo.getMacAddress();
    }
}
