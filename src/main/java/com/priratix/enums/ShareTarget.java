package com.priratix.enums;

/**
 * Where an invitation is shared.
 */
public enum ShareTarget {
    FACEBOOK,
    TWITTER
}
