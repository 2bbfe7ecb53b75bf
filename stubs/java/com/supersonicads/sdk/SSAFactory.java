// Stand-in for Supersonic Ads' SSAFactory.
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAFactory {

    private static SSAPublisher publisher;

    public static SSAPublisher getPublisherInstance(Activity activity) {
        if (publisher == null) {
            publisher = new SSAPublisher();
        }
        return publisher;
    }
}
