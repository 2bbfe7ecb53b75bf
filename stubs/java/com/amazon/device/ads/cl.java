// Stand-in for the Amazon Mobile Ads SDK (obfuscated name kept): the interstitial ad.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class cl implements e {
    private q listener;
    private boolean ready;

    public cl(Context context) {
    }

    public void a(q listener) {
        this.listener = listener;
    }

    // load: reports a fill from the main looper
    public void a(ag request) {
        post(() -> {
            ready = true;
            listener.a(this, new w());
        });
    }

    // is ready
    public boolean f() {
        return ready;
    }

    // show: true when shown; the ad is dismissed when it ends
    public boolean h() {
        if (!ready) {
            return false;
        }
        ready = false;
        post(() -> listener.c(this));
        return true;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
