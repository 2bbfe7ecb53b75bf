// Stand-in for the AerServ SDK: placement settings shared by banners and interstitials.
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AerServConfig {
    boolean preload;
    private AerServEventListener listener;

    public AerServConfig(Context context, String placementId) {
    }

    public AerServConfig setPrecache(boolean precache) {
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    // Events reach the listener from the main looper, after the call that caused them.
    void send(final AerServEvent event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAerServEvent(event, new ArrayList<Object>());
            }
        });
    }
}
