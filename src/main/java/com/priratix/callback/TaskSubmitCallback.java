package com.priratix.callback;

/**
 * Outcome of a submit (task, profile, logout).
 */
public interface TaskSubmitCallback {

    void onSuccess();

    void onError(String message, int code);
}
