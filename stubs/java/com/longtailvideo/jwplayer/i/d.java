// Stand-in for the JW Player SDK (obfuscated name kept): ad impression event.
package com.longtailvideo.jwplayer.i;

public class d {
    private final String tag;

    public d(String tag) {
        this.tag = tag;
    }

    // the ad tag
    public String a() {
        return tag;
    }
}
