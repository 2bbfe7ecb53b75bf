// Stand-in for the YuMe SDK: where prefetched ads are kept.
package com.yume.android.sdk;

public enum YuMeStorageMode {
    INTERNAL_STORAGE
}
