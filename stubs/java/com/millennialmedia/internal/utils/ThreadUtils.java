// Stand-in for the Millennial Media SDK: runs work on the UI thread.
package com.millennialmedia.internal.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
