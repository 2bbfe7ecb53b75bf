package com.priratix.callback;

import com.priratix.model.MobileConfig;

/**
 * Result of fetching the mobile config.
 */
public interface ConfigCallback {

    void onSuccess(MobileConfig config);

    void onError(String message, int code);
}
