// Stand-in for Supersonic Ads' SSAFactory, under the name this app calls it.
package com.supersonicads.sdk;

import android.app.Activity;

public class a_2 {

    private static b_2 publisher;

    /** getPublisherInstance */
    public static b_2 a(Activity activity) {
        if (publisher == null) {
            publisher = new b_2();
        }
        return publisher;
    }
}
