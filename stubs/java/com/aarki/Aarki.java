// Stand-in for Aarki's SDK entry class. Showing ads starts nothing: it logs the request and reports
// finished to the listener on the main thread.
package com.aarki;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Aarki {

    public enum Status {
        OK
    }

    public interface AarkiListener {
        void onFinished(Status status);
    }

    private static String clientSecurityKey;
    private static String userId;

    public static void registerApp(Context context, String securityKey, String user) {
        clientSecurityKey = securityKey;
        userId = user;
    }

    public static void showAds(Activity activity, String placementId, final AarkiListener listener) {
        Log.d("Aarki", "showAds " + placementId + " key=" + clientSecurityKey + " user=" + userId);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished(Status.OK);
                }
            });
        }
    }
}
