// Stand-in for the JW Player SDK (obfuscated name kept): ad time event, in seconds.
package com.longtailvideo.jwplayer.i;

public class j {
    private final double duration;
    private final double position;

    public j(double duration, double position) {
        this.duration = duration;
        this.position = position;
    }

    // duration
    public double a() {
        return duration;
    }

    // position
    public double b() {
        return position;
    }
}
