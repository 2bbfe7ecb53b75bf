// Stand-in for NativeX's ad events (AdEvent).
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED, ALREADY_FETCHED, NO_AD, EXPIRED, ERROR, DISPLAYED, DISMISSED
}
