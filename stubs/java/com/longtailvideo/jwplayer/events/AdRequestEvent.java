// Stand-in for the JW Player SDK's AdRequestEvent: the ad request event.
package com.longtailvideo.jwplayer.events;

public class AdRequestEvent {
    private final String tag;

    public AdRequestEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
