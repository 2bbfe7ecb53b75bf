// Stand-in for the Amazon Mobile Ads SDK (obfuscated name kept): properties of a loaded ad.
package com.amazon.device.ads;

public class w {
}
