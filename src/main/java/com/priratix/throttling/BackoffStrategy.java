package com.priratix.throttling;

import android.os.SystemClock;

/**
 * Exponential backoff: after n failures in a row no request goes out for 5 s * 2^(n-1), at most
 * 5 minutes. A success allows requests again at once.
 */
public class BackoffStrategy implements BackoffStrategyInterface {

    static final long BASE_DELAY_MS = 5000L;
    static final long MAX_DELAY_MS = 5 * 60 * 1000L;

    private int failures;
    private long nextRequestTime;

    @Override
    public void init() {
        failures = 0;
        nextRequestTime = 0L;
    }

    @Override
    public boolean canSendRequest() {
        return SystemClock.elapsedRealtime() >= nextRequestTime;
    }

    @Override
    public void requestSucceeded() {
        init();
    }

    @Override
    public void requestFailed() {
        long delay = BASE_DELAY_MS << Math.min(failures, 6);
        failures++;
        nextRequestTime = SystemClock.elapsedRealtime() + Math.min(delay, MAX_DELAY_MS);
    }

    @Override
    public void destroy() {
        init();
    }
}
