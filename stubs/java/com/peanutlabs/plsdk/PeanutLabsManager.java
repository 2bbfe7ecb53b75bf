// Stand-in for Peanut Labs' PeanutLabsManager. Opening the rewards center starts nothing: it
// records the request and reports opened, then closed, on the main thread.
package com.peanutlabs.plsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PeanutLabsManager {

    private static final PeanutLabsManager INSTANCE = new PeanutLabsManager();

    private IRewardsCenterEventsHandler handler;
    /**
     * These values only appear in the log line; nothing is sent anywhere.
     */
    private int applicationId;
    private String applicationKey;
    private String endUserId;
    private String sex;
    private String dob;

    public static PeanutLabsManager getInstance() {
        return INSTANCE;
    }

    public void setRewardsCenterEventsHandler(IRewardsCenterEventsHandler handler) {
        this.handler = handler;
    }

    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public void setEndUserId(String endUserId) {
        this.endUserId = endUserId;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void openRewardsCenter(Activity activity) {
        Log.d("PeanutLabs", "openRewardsCenter app=" + applicationId + " key=" + applicationKey
                + " user=" + endUserId + " sex=" + sex + " dob=" + dob);
        final IRewardsCenterEventsHandler events = handler;
        if (events != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Opened and closed run in one main-thread task, without waiting for the user
                    // to leave.
                    events.onRewardsCenterOpened();
                    events.onRewardsCenterClosed();
                }
            });
        }
    }
}
