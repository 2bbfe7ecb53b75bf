// Stand-in for the YuMe SDK: error thrown by SDK calls.
package com.yume.android.sdk;

public class YuMeException extends Exception {
    public YuMeException(String message) {
        super(message);
    }
}
