// Stand-in for the JW Player SDK's AdTimeEvent, in seconds.
package com.longtailvideo.jwplayer.events;

public class AdTimeEvent {
    private final double duration;
    private final double position;

    public AdTimeEvent(double duration, double position) {
        this.duration = duration;
        this.position = position;
    }

    public double getDuration() {
        return duration;
    }

    public double getPosition() {
        return position;
    }
}
