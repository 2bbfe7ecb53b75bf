// Stand-in for the AerServ SDK: SDK set-up with the app id.
package com.aerserv.sdk;

import android.content.Context;

public class AerServSdk {
    public static void init(Context context, String appId) {
        // Nothing to set up: ads are served locally.
    }
}
