// Stand-in for the Amazon Mobile Ads SDK's AdRegistration: the app key and two debug switches,
// which keep the names the app calls.
package com.amazon.device.ads;

public class AdRegistration {
    public static void b(boolean enabled) {
    }

    public static void a(boolean enabled) {
    }

    // ads are served locally, so nothing is registered
    public static void setAppKey(String appKey) {
    }
}
