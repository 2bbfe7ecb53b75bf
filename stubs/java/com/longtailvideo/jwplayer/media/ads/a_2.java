// Stand-in for the JW Player SDK (obfuscated name kept): an ad source, tried tag by tag.
package com.longtailvideo.jwplayer.media.ads;

public class a_2 {
    public final String[] tags;

    public a_2(f client, String... tags) {
        this.tags = tags;
    }
}
