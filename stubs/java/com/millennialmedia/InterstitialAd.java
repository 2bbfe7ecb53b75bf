// Stand-in for the Millennial Media SDK: a full-screen ad; load() fills it, show() shows and
// closes it.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private InterstitialListener listener;
    private boolean ready;

    public static class InterstitialAdMetadata {
    }

    public static class InterstitialErrorStatus {
    }

    public interface InterstitialListener {
        void onLoaded(InterstitialAd ad);

        void onLoadFailed(InterstitialAd ad, InterstitialErrorStatus errorStatus);

        void onShown(InterstitialAd ad);

        void onShowFailed(InterstitialAd ad, InterstitialErrorStatus errorStatus);

        void onClosed(InterstitialAd ad);

        void onClicked(InterstitialAd ad);

        void onAdLeftApplication(InterstitialAd ad);

        void onExpired(InterstitialAd ad);
    }

    public static InterstitialAd createInstance(String placementId) throws MMException {
        MMSDK.checkInitialized();
        return new InterstitialAd();
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Load always succeeds, so onLoadFailed is never called.
     */
    public void load(Context context, InterstitialAdMetadata metadata) {
        post(() -> {
            ready = true;
            listener.onLoaded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No ad is displayed: onShown and onClosed are posted back to back, whereas the SDK reports
     * closed when the user dismisses the ad.
     */
    public void show(Context context) throws MMException {
        if (!ready) {
            throw new MMException("Interstitial is not ready");
        }
        ready = false;
        post(() -> listener.onShown(this));
        post(() -> listener.onClosed(this));
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
