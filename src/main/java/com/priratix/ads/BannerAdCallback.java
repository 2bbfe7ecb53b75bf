package com.priratix.ads;

/**
 * Events of a banner network, each with the network's name.
 */
public interface BannerAdCallback {

    void onAdRequested(String network);

    void onAdLoaded(String network);

    void onAdFailed(String network);

    void onAdClicked(String network);
}
