// Stand-in for Supersonic Ads' SSAPublisher. Showing the offer wall starts nothing: it records the
// request and reports shown, then closed, on the main thread.
package com.supersonicads.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.supersonicads.sdk.listeners.OnOfferWallListener;

import java.util.Map;

public class SSAPublisher {

    private boolean resumed;

    SSAPublisher() {
    }

    public void onResume(Activity activity) {
        resumed = true;
    }

    public void onPause(Activity activity) {
        resumed = false;
    }

    public void showOfferWall(String appKey, String userId, Map<String, String> extraParameters, final OnOfferWallListener listener) {
        Log.d("Supersonic", "showOfferWall key=" + appKey + " user=" + userId + " extra=" + extraParameters);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onOWShowSuccess();
                    listener.onOWAdClosed();
                }
            });
        }
    }
}
