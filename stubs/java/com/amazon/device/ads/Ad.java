// Stand-in for the Amazon Mobile Ads SDK's Ad: an ad, as passed to listeners.
package com.amazon.device.ads;

public interface Ad {
}
