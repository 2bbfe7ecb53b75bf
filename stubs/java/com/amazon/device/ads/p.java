// Stand-in for the Amazon Mobile Ads SDK (obfuscated name kept): the banner view.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class p extends FrameLayout implements e {
    private q listener;
    private boolean destroyed;

    public p(Context context, ad size) {
        super(context);
    }

    public void setListener(q listener) {
        this.listener = listener;
    }

    // u(), s() and t() tune display and show nothing more in a locally served banner.
    public void u() {
    }

    public void s() {
    }

    public void t() {
    }

    // destroy
    public void r() {
        destroyed = true;
    }

    // load: reports a fill from the main looper
    public void a(ag request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.a(this, new w());
            }
        });
    }
}
