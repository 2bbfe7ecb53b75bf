package com.priratix.callback;

import java.util.List;

/**
 * Result of a request that yields a list. The list may be null when a request fails quietly.
 */
public interface ListCallback<T> {

    void onSuccess(List<T> list);

    void onError(String message, int code);
}
