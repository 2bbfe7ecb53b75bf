// Stand-in for NativeX's MonetizationManager. Nothing is fetched from outside: a session is opened,
// a fetch reports FETCHED (ALREADY_FETCHED while one is ready), and showing reports DISPLAYED then
// DISMISSED to the placement's fetch listener, all on the main thread.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEvent;
import com.nativex.monetization.listeners.SessionListener;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class MonetizationManager {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<NativeXAdPlacement, OnAdEvent> readyAds = new EnumMap<>(NativeXAdPlacement.class);

    public static void createSession(Context context, String appId, String userId, final SessionListener listener) {
        Log.d("NativeX", "createSession app=" + appId + " user=" + userId);
        // A new random id on each call, always reported as success with the offer wall enabled.
        final String sessionId = UUID.randomUUID().toString();
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.createSessionCompleted(true, true, sessionId);
                }
            });
        }
    }

    /**
     * A later fetch for the same placement replaces the listener, so show events go to the latest
     * one; NO_AD, EXPIRED and ERROR are never sent.
     */
    public static void fetchAd(Activity activity, NativeXAdPlacement placement, final OnAdEvent listener) {
        final AdEvent event = readyAds.containsKey(placement) ? AdEvent.ALREADY_FETCHED : AdEvent.FETCHED;
        readyAds.put(placement, listener);
        post(listener, event);
    }

    public static void showReadyAd(Activity activity, NativeXAdPlacement placement) {
        OnAdEvent listener = readyAds.remove(placement);
        Log.d("NativeX", "showReadyAd " + placement + (listener == null ? " (none ready)" : ""));
        if (listener != null) {
            post(listener, AdEvent.DISPLAYED);
            post(listener, AdEvent.DISMISSED);
        }
    }

    private static void post(final OnAdEvent listener, final AdEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(event, null);
            }
        });
    }
}
