// Stand-in for the AerServ SDK: the banner view; show() loads and displays one ad.
package com.aerserv.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AerServBanner extends FrameLayout {
    private AerServConfig config;
    private boolean killed;

    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        if (config != null && !killed) {
            config.send(AerServEvent.AD_LOADED);
        }
    }

    public void pause() {
    }

    public void kill() {
        killed = true;
    }
}
