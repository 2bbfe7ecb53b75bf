// Stand-in for the JW Player SDK's AdvertisingEvents: listeners for ad events.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.AdTimeEvent;

public interface AdvertisingEvents {
    interface OnBeforePlayListener {
        void onBeforePlay();
    }

    interface OnAdRequestListener {
        void onAdRequest(AdRequestEvent event);
    }

    interface OnAdImpressionListener {
        void onAdImpression(AdImpressionEvent event);
    }

    interface OnAdCompleteListener {
        void onAdComplete(AdCompleteEvent event);
    }

    interface OnAdTimeListener {
        void onAdTime(AdTimeEvent event);
    }

    interface OnAdErrorListener {
        void onAdError(String tag, String message);
    }
}
