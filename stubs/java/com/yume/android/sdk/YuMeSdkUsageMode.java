// Stand-in for the YuMe SDK: how ads are fetched.
package com.yume.android.sdk;

public enum YuMeSdkUsageMode {
    PREFETCH_MODE
}
