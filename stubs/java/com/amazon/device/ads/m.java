// Stand-in for the Amazon Mobile Ads SDK (obfuscated name kept): a load error.
package com.amazon.device.ads;

public class m {
    private final String message;

    m(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
