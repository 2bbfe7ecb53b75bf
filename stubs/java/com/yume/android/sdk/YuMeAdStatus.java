// Stand-in for the YuMe SDK: outcome of a playback.
package com.yume.android.sdk;

public enum YuMeAdStatus {
    PLAYBACK_SUCCESS
}
