// Stand-in for the Millennial Media SDK: user targeting data (local ads are not targeted).
package com.millennialmedia;

public class UserData {
    public enum Gender { MALE, FEMALE }

    public UserData setDma(String dma) {
        return this;
    }

    public UserData setGender(Gender gender) {
        return this;
    }
}
