package com.priratix.callback;

/**
 * Result of a request that yields one value.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(String message, int code);
}
