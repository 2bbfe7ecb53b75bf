// Stand-in for the SpotX SDK: one ad of a group.
package com.spotxchange.v3;

public class SpotXAd {
    // seconds
    public double duration = 15;
}
