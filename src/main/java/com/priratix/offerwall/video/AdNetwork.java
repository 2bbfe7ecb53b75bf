package com.priratix.offerwall.video;

/**
 * A video or interstitial network that AdWaterfall polls and shows. The wrappers name showing,
 * their name and their lifecycle hook differently; each overrides one of every pair below, and the
 * defaults lead the other names to it.
 */
public interface AdNetwork {

    void init();

    /**
     * Whether an ad is ready to show. A false answer may start a load for a later poll.
     */
    boolean isAdAvailable();

    void destroy();

    default void show() {
        showAd();
    }

    default void showAd() {
        show();
    }

    default String getNetworkName() {
        return getName();
    }

    default String getName() {
        return getPlayerName();
    }

    default String getPlayerName() {
        return getNetworkName();
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void resume() {
        onResume();
    }

    default void release() {
        onPause();
    }
}
