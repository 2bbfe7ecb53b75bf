// Stand-in for the JW Player SDK's AdBreak: an ad break at an offset ("pre").
package com.longtailvideo.jwplayer.media.ads;

public class AdBreak {
    public final String offset;
    public final Ad source;

    public AdBreak(String offset, Ad source) {
        this.offset = offset;
        this.source = source;
    }
}
