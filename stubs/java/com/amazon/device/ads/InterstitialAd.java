// Stand-in for the Amazon Mobile Ads SDK's InterstitialAd.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    // reports a fill from the main looper
    public void loadAd(AdTargetingOptions request) {
        post(() -> {
            ready = true;
            listener.onAdLoaded(this, new AdProperties());
        });
    }

    public boolean isReady() {
        return ready;
    }

    // true when shown; the ad is dismissed when it ends
    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        post(() -> listener.onAdDismissed(this));
        return true;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
