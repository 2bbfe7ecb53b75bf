// Stand-in for the Tremor Video SDK: user settings used for targeting.
package com.tremorvideo.sdk.android.videoad;

public class Settings {
    // Constant names as the SDK spells them.
    public enum Gender { Male, Felmale }

    public int userAge;
    public Gender userGender;
}
