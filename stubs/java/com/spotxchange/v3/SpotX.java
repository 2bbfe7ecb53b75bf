// Stand-in for the SpotX SDK: SDK set-up and ad builders for a channel.
package com.spotxchange.v3;

import android.content.Context;

public class SpotX {
    public static void initialize(Context context) {
        // Nothing to set up: ads are served locally.
    }

    public static SpotXAdBuilder newAdBuilder(String channelId) {
        return new SpotXAdBuilder();
    }
}
