// Stand-in for the Google IMA SDK: an ad playback event.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    private final AdEventType type;

    /**
     * Only eight types; the IMA SDK defines more.
     */
    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED,
        CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
