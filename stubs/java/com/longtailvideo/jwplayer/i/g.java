// Stand-in for the JW Player SDK (obfuscated name kept): ad request event.
package com.longtailvideo.jwplayer.i;

public class g {
    private final String tag;

    public g(String tag) {
        this.tag = tag;
    }

    // the ad tag
    public String a() {
        return tag;
    }
}
