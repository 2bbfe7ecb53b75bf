package com.priratix.ads;

/**
 * Events of a video or interstitial network, each with the name it reports (the VAST players
 * report the tag's provider).
 */
public interface PlayInterstitialAdCallback {

    void onAdRequested(String network);

    /**
     * The backoff strategy refused a request.
     */
    void onAdRequestSkipped(String network);

    void onAdLoaded(String network);

    void onAdLoadFailed(String network);

    void onAdStarted(String network);

    void onAdProgress(String network, int percent);

    /**
     * The ad played to its end (or the interstitial was closed after showing).
     */
    void onAdCompleted(String network);

    /**
     * The ad could not be shown or stopped before its end.
     */
    void onAdFailure(String network);
}
