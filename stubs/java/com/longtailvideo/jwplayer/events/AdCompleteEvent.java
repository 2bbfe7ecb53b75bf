// Stand-in for the JW Player SDK's AdCompleteEvent: the ad complete event.
package com.longtailvideo.jwplayer.events;

public class AdCompleteEvent {
    private final String tag;

    public AdCompleteEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
