// Stand-in for the Millennial Media SDK: error thrown by SDK calls.
package com.millennialmedia;

public class MMException extends Exception {
    public MMException(String message) {
        super(message);
    }
}
