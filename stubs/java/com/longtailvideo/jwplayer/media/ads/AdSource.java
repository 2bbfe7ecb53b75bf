// Stand-in for the JW Player SDK's AdSource: ad client types.
package com.longtailvideo.jwplayer.media.ads;

public enum AdSource {
    VAST
}
