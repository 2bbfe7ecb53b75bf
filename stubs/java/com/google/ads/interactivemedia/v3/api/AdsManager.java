// Stand-in for the Google IMA SDK: plays the loaded ad in the display container and reports its
// events.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    private final AdsRequest request;
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private View adView;
    private boolean destroyed;

    AdsManager(AdsRequest request) {
        this.request = request;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        // The local ad always plays, so playback errors are never reported.
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        send(AdEvent.AdEventType.LOADED);
    }

    /**
     * Posts every event of the whole ad at once, with no playback time between them, unlike the
     * IMA SDK.
     */
    public void start() {
        ViewGroup container = request.adDisplayContainer == null ? null : request.adDisplayContainer.adContainer;
        if (container != null && adView == null) {
            adView = new View(container.getContext());
            container.addView(adView);
        }
        send(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        send(AdEvent.AdEventType.FIRST_QUARTILE);
        send(AdEvent.AdEventType.MIDPOINT);
        send(AdEvent.AdEventType.THIRD_QUARTILE);
        send(AdEvent.AdEventType.COMPLETED);
        send(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        send(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    /**
     * Does nothing here; the IMA SDK resumes a paused ad.
     */
    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    private void send(final AdEvent.AdEventType type) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
                    listener.onAdEvent(new AdEvent(type));
                }
            }
        });
    }
}
