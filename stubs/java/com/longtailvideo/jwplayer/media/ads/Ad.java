// Stand-in for the JW Player SDK's Ad: an ad source, tried tag by tag.
package com.longtailvideo.jwplayer.media.ads;

public class Ad {
    public final String[] tags;

    public Ad(AdSource client, String... tags) {
        this.tags = tags;
    }
}
