package com.priratix.callback;

/**
 * Told once a background refresh has finished.
 */
public interface CompletionCallback {

    void onComplete();
}
