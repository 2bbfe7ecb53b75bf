package com.priratix.throttling;

/**
 * Decides when an ad network may send its next request.
 */
public interface BackoffStrategyInterface {

    void init();

    boolean canSendRequest();

    void requestSucceeded();

    void requestFailed();

    void destroy();
}
