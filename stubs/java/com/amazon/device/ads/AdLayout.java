// Stand-in for the Amazon Mobile Ads SDK's AdLayout: the banner view. The three display calls keep
// the names the app calls.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;
    private boolean destroyed;

    public AdLayout(Context context, AdSize size) {
        super(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    // u(), s() and t() tune display and show nothing more in a locally served banner.
    public void u() {
    }

    public void s() {
    }

    public void t() {
    }

    public void destroy() {
        destroyed = true;
    }

    // reports a fill from the main looper
    public void loadAd(AdTargetingOptions request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdLoaded(this, new AdProperties());
            }
        });
    }
}
