// Stand-in for the YuMe SDK: ad slot types.
package com.yume.android.sdk;

public enum YuMeAdBlockType {
    PREROLL
}
