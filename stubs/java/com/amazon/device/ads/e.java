// Stand-in for the Amazon Mobile Ads SDK (obfuscated name kept): an ad, as passed to listeners.
package com.amazon.device.ads;

public interface e {
}
