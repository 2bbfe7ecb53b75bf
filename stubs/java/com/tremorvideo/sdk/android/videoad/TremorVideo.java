// Stand-in for the Tremor Video SDK: set-up, loading and playing one ad at a time. Events reach
// the listener set at delivery time, from the main looper.
package com.tremorvideo.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TremorVideo {
    private static TremorAdStateListener listener;
    private static boolean initialized;
    private static boolean adReady;
    private static boolean playing;

    private interface Event {
        void to(TremorAdStateListener listener);
    }

    public static void initialize(Context context, String appId) {
        initialized = true;
        send(l -> l.sdkInitialized());
    }

    public static void setAdStateListener(TremorAdStateListener adStateListener) {
        listener = adStateListener;
    }

    /**
     * Empty, so age and gender have no effect.
     */
    public static void updateSettings(Settings settings) {
    }

    public static void loadAd() {
        if (!initialized) {
            throw new IllegalStateException("TremorVideo is not initialized");
        }
        send(l -> {
            adReady = true;
            l.adReady(true);
        });
    }

    public static boolean isAdReady() {
        return adReady;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The type is ignored and no video is shown: the whole quartile sequence is posted at once
     * with error code 0, and skip, click-through and left-app are never reported.
     */
    public static boolean showAd(Activity activity, int type) {
        if (!adReady) {
            return false;
        }
        adReady = false;
        playing = true;
        play(l -> l.adStart());
        play(l -> l.adImpression());
        play(l -> l.adVideoStart(0));
        play(l -> l.adVideoFirstQuartile(0));
        play(l -> l.adVideoMidPoint(0));
        play(l -> l.adVideoThirdQuartile(0));
        play(l -> l.adVideoComplete(0));
        play(l -> {
            playing = false;
            l.adComplete(true, 0);
        });
        return true;
    }

    public static void stopAd() {
        if (playing) {
            playing = false;
            send(l -> l.adComplete(false, 0));
        }
    }

    public static void destroy() {
        initialized = false;
        adReady = false;
        playing = false;
        send(l -> l.sdkDestroyed());
    }

    // Playback events stop once the ad is stopped.
    private static void play(final Event event) {
        send(l -> {
            if (playing) {
                event.to(l);
            }
        });
    }

    private static void send(final Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                event.to(listener);
            }
        });
    }
}
