// Stand-in for the JW Player SDK (obfuscated name kept): an ad break at an offset ("pre").
package com.longtailvideo.jwplayer.media.ads;

public class b_2 {
    public final String offset;
    public final a_2 source;

    public b_2(String offset, a_2 source) {
        this.offset = offset;
        this.source = source;
    }
}
