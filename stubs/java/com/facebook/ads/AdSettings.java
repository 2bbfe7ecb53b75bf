// Stand-in for the Facebook Audience Network SDK: test-device settings.
package com.facebook.ads;

public class AdSettings {
    // Every device gets the local test ads, so there is nothing to record.
    public static void addTestDevice(String deviceIdHash) {
    }
}
