// Stand-in for the InMobi SDK: a full-screen ad; load() fills it, show() plays it to the reward.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final InterstitialAdListener2 listener;
    private boolean ready;

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    /**
     * Context and placement id are ignored.
     */
    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.listener = listener;
    }

    /**
     * Always fills, with no network request.
     */
    public void load() {
        post(() -> listener.onAdReceived(this));
        post(() -> {
            ready = true;
            listener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Posts the whole display at once, always with an empty reward map.
     */
    public void show() {
        if (!ready) {
            post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        post(() -> listener.onAdWillDisplay(this));
        post(() -> listener.onAdDisplayed(this));
        post(() -> listener.onAdRewardActionCompleted(this, new HashMap<Object, Object>()));
        post(() -> listener.onAdDismissed(this));
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
