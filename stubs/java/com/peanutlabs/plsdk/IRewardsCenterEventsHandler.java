// Stand-in for Peanut Labs' rewards-center events handler (IRewardsCenterEventsHandler).
package com.peanutlabs.plsdk;

public interface IRewardsCenterEventsHandler {

    void onRewardsCenterOpened();

    void onRewardsCenterClosed();
}
