// Stand-in for Peanut Labs' rewards-center events handler (IRewardsCenterEventsHandler), under the
// name this app calls it.
package com.peanutlabs.plsdk;

public interface a_2 {

    /** onRewardsCenterOpened */
    void x_();

    /** onRewardsCenterClosed */
    void b();
}
