// Stand-in for the Amazon Mobile Ads SDK's AdTargetingOptions: targeting options of a request. The
// one switch the app sets keeps the name it calls.
package com.amazon.device.ads;

public class AdTargetingOptions {
    public AdTargetingOptions a(boolean enabled) {
        return this;
    }
}
