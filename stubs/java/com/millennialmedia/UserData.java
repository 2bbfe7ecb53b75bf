// Stand-in for the Millennial Media SDK: user targeting data (local ads are not targeted).
package com.millennialmedia;

import java.util.Date;

public class UserData {
    public enum Gender { MALE, FEMALE }

    public UserData setBirthdate(Date birthdate) {
        return this;
    }

    public UserData setGender(Gender gender) {
        return this;
    }
}
