// Stand-in for the Amazon Mobile Ads SDK (obfuscated name kept): targeting options of a request.
package com.amazon.device.ads;

public class ag {
    public ag a(boolean enabled) {
        return this;
    }
}
