package com.priratix.callback;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Receives the device's advertising id info.
 */
public interface AdIdCallback {

    void onResult(AdvertisingIdClient.Info result);
}
