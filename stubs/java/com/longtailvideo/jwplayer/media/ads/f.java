// Stand-in for the JW Player SDK (obfuscated name kept): ad client types.
package com.longtailvideo.jwplayer.media.ads;

public enum f {
    VAST
}
