// Stand-in for the RhythmOne SDK: the ad view; initAd() loads, startAd() shows, stopAd() stops.
package com.rhythmone.ad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RhythmOneAd extends FrameLayout {
    private final Map<RhythmEvent, List<RhythmEventListener>> listeners = new EnumMap<>(RhythmEvent.class);
    private boolean started;

    public RhythmOneAd(Context context) {
        super(context);
    }

    public void addRhythmEventListener(RhythmEvent event, RhythmEventListener listener) {
        if (!listeners.containsKey(event)) {
            listeners.put(event, new ArrayList<RhythmEventListener>());
        }
        listeners.get(event).add(listener);
    }

    public void removeRhythmEventListeners() {
        listeners.clear();
    }

    /**
     * The parameters are ignored and loading always succeeds; AdError is never sent.
     */
    public void initAd(HashMap<String, String> params) {
        send(RhythmEvent.AdLoaded);
    }

    public void startAd() {
        started = true;
        send(RhythmEvent.AdStarted);
        send(RhythmEvent.AdImpression);
    }

    public void stopAd() {
        if (started) {
            started = false;
            send(RhythmEvent.AdStopped);
        }
    }

    // Listeners are looked up when the event is delivered, from the main looper.
    private void send(final RhythmEvent event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<RhythmEventListener> list = listeners.get(event);
            if (list != null) {
                for (RhythmEventListener listener : new ArrayList<>(list)) {
                    // Each listener gets a new, empty parameter map.
                    listener.onEvent(event, new HashMap<String, String>());
                }
            }
        });
    }
}
