// Stand-in for the JW Player SDK's AdImpressionEvent: the ad impression event.
package com.longtailvideo.jwplayer.events;

public class AdImpressionEvent {
    private final String tag;

    public AdImpressionEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
