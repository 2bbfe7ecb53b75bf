// Stand-in for NativeX's MonetizationManager, under the names this app calls. Nothing is fetched
// from outside: a session is opened, a fetch reports FETCHED (ALREADY_FETCHED while one is ready),
// and showing reports DISPLAYED then DISMISSED to the placement's fetch listener, all on the main
// thread.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nativex.monetization.f.a_2;
import com.nativex.monetization.f.d;
import com.nativex.monetization.g.f;
import com.nativex.monetization.g.k;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class b_2 {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<d, f> readyAds = new EnumMap<>(d.class);

    /** createSession(Context, appId, publisherUserId, SessionListener) */
    public static void a(Context context, String appId, String userId, final k listener) {
        Log.d("NativeX", "createSession app=" + appId + " user=" + userId);
        final String sessionId = UUID.randomUUID().toString();
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.a(true, true, sessionId);
                }
            });
        }
    }

    /** fetchAd(Activity, placement, OnAdEvent) */
    public static void a(Activity activity, d placement, final f listener) {
        final a_2 event = readyAds.containsKey(placement) ? a_2.ALREADY_FETCHED : a_2.FETCHED;
        readyAds.put(placement, listener);
        post(listener, event);
    }

    /** showReadyAd(Activity, placement) */
    public static void a(Activity activity, d placement) {
        f listener = readyAds.remove(placement);
        Log.d("NativeX", "showReadyAd " + placement + (listener == null ? " (none ready)" : ""));
        if (listener != null) {
            post(listener, a_2.DISPLAYED);
            post(listener, a_2.DISMISSED);
        }
    }

    private static void post(final f listener, final a_2 event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(event, null);
            }
        });
    }
}
