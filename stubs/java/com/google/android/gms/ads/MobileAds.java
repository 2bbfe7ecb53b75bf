// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds: initialising only records the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
        Log.d("MobileAds", "initialize " + appId);
    }
}
