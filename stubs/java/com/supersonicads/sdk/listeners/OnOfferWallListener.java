// Stand-in for Supersonic Ads' offer wall listener (com.supersonicads.sdk.listeners.OnOfferWallListener).
package com.supersonicads.sdk.listeners;

public interface OnOfferWallListener {

    void onOWShowSuccess();

    void onOWAdClosed();
}
