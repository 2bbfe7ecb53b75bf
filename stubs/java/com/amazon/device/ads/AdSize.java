// Stand-in for the Amazon Mobile Ads SDK's AdSize: banner sizes. The size the app passes keeps the
// field name it calls.
package com.amazon.device.ads;

public class AdSize {
    public static final AdSize a = new AdSize();
}
