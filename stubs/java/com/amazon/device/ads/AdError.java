// Stand-in for the Amazon Mobile Ads SDK's AdError: a load error.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
