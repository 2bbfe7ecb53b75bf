package com.priratix.offerwall.banner;

/**
 * A banner network that BannerAdView inits, polls and shows in its host layout.
 */
public interface BannerWrapper {

    void init();

    /**
     * Whether a banner is ready to show. A false answer may start a load for a later poll.
     */
    boolean isAdAvailable();

    void showAd();

    void destroy();

    String getNetworkName();
}
