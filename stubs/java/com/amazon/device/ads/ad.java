// Stand-in for the Amazon Mobile Ads SDK (obfuscated name kept): banner sizes.
package com.amazon.device.ads;

public class ad {
    public static final ad a = new ad();
}
