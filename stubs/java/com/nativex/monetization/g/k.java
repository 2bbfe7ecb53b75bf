// Stand-in for NativeX's SessionListener, under the names this app calls.
package com.nativex.monetization.g;

public interface k {

    /** createSessionCompleted(success, isOfferWallEnabled, sessionId) */
    void a(boolean success, boolean offerWallEnabled, String sessionId);
}
