// Stand-in for Aarki's SDK entry class, under the names this app calls. Showing offers starts
// nothing: it logs the request and reports finished to the listener on the main thread.
package com.aarki;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class a_2 {

    /** The listener for an offers screen (AarkiListener). */
    public interface a_3 {
        void onFinished();
    }

    private static String clientSecurityKey;
    private static String userId;

    /** registerApp(Context, clientSecurityKey, userId) */
    public static void a(Context context, String securityKey, String user) {
        clientSecurityKey = securityKey;
        userId = user;
    }

    /** showOffers(Activity, placementId, listener) */
    public static void a(Activity activity, String placementId, final a_3 listener) {
        Log.d("Aarki", "showOffers " + placementId + " key=" + clientSecurityKey + " user=" + userId);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished();
                }
            });
        }
    }
}
