// Stand-in for the AerServ SDK: a full-screen video ad; with preload on it is fetched when built.
package com.aerserv.sdk;

public class AerServInterstitial {
    private final AerServConfig config;
    private boolean killed;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload) {
            config.send(AerServEvent.PRELOAD_READY);
        }
    }

    public void show() {
        if (killed) {
            return;
        }
        // Sends every playback event at once; the real SDK shows a full-screen ad.
        AerServEvent[] playback = {AerServEvent.AD_LOADED, AerServEvent.VIDEO_START,
                AerServEvent.VIDEO_25, AerServEvent.VIDEO_50, AerServEvent.VIDEO_75,
                AerServEvent.VIDEO_COMPLETED, AerServEvent.AD_COMPLETED, AerServEvent.AD_DISMISSED};
        for (AerServEvent event : playback) {
            config.send(event);
        }
    }

    public void pause() {
    }

    public void kill() {
        killed = true;
    }
}
