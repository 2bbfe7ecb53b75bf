// Stand-in for the JW Player SDK (obfuscated name kept): ad complete event.
package com.longtailvideo.jwplayer.i;

public class c_2 {
    private final String tag;

    public c_2(String tag) {
        this.tag = tag;
    }

    // the ad tag
    public String a() {
        return tag;
    }
}
