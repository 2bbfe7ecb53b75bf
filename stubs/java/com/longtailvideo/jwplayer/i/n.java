// Stand-in for the JW Player SDK (obfuscated name kept): player error event.
package com.longtailvideo.jwplayer.i;

public class n {
}
