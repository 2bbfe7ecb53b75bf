// Stand-in for NativeX's OnAdEvent listener, under the names this app calls.
package com.nativex.monetization.g;

import com.nativex.monetization.f.a_2;

public interface f {

    /** onEvent(AdEvent, message) */
    void a(a_2 event, String message);
}
