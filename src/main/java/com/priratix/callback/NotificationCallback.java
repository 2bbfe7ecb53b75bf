package com.priratix.callback;

import com.priratix.model.RemoteNotification;

/**
 * Progress of a request answered with a notification to show: onStart when it is sent, then
 * onSuccess or onError.
 */
public interface NotificationCallback {

    void onStart();

    void onSuccess(RemoteNotification notification);

    void onError(String message);
}
