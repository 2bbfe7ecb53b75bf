// Stand-in for the HyprMX mediation SDK: set-up, inventory check and display.
package com.hyprmx.mediate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HyprMediate {
    private static HyprMediate instance;
    private HyprMediateListenerWithInit listener;
    private boolean canShowAd;

    public static HyprMediate getInstance() {
        if (instance == null) {
            instance = new HyprMediate();
        }
        return instance;
    }

    /**
     * The token and user id are ignored.
     */
    public void initialize(Activity activity, String apiToken, String userId,
                           HyprMediateListenerWithInit listener) {
        this.listener = listener;
        post(() -> listener.hyprMediateInitializationComplete());
    }

    /**
     * Always reports an ad available; the real SDK can report none.
     */
    public void checkInventory() {
        post(() -> {
            canShowAd = true;
            listener.hyprMediateCanShowAd(true);
        });
    }

    public void showAd() {
        if (!canShowAd) {
            post(() -> listener.hyprMediateErrorOccurred(new HyprMediateError("No ad available")));
            return;
        }
        // Local inventory does not run out, so the ad stays available after it is shown.
        post(() -> listener.hyprMediateStartedDisplaying());
        post(() -> listener.hyprMediateRewardDelivered(new HyprMediateReward()));
        post(() -> listener.hyprMediateFinishedDisplaying());
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
