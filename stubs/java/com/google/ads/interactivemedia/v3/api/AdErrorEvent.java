// Stand-in for the Google IMA SDK: an ad load or playback error.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    private final AdError error;

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
