// Stand-in for the Amazon Mobile Ads SDK (obfuscated name kept): registration and debug switches.
package com.amazon.device.ads;

public class x {
    public static void b(boolean enabled) {
    }

    public static void a(boolean enabled) {
    }

    // app key; ads are served locally, so nothing is registered
    public static void a(String appKey) {
    }
}
