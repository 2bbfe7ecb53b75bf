// Stand-in for NativeX's ad events (AdEvent), under the name this app calls it.
package com.nativex.monetization.f;

public enum a_2 {
    FETCHED, ALREADY_FETCHED, NO_AD, EXPIRED, ERROR, DISPLAYED, DISMISSED
}
