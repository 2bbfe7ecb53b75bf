// Stand-in for the Google IMA SDK: the error carried by an AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
