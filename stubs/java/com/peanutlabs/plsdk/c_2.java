// Stand-in for Peanut Labs' PeanutLabsManager, under the names this app calls. Opening the rewards
// center starts nothing: it records the request and reports opened, then closed, on the main thread.
package com.peanutlabs.plsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class c_2 {

    private static final c_2 INSTANCE = new c_2();

    private a_2 handler;
    private int applicationId;
    private String applicationKey;
    private String endUserId;
    private String sex;
    private String dob;

    /** getInstance */
    public static c_2 b() {
        return INSTANCE;
    }

    /** setRewardsCenterEventsHandler */
    public void a(a_2 handler) {
        this.handler = handler;
    }

    /** setApplicationId */
    public void a(int applicationId) {
        this.applicationId = applicationId;
    }

    /** setApplicationKey */
    public void a(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    /** setEndUserId */
    public void b(String endUserId) {
        this.endUserId = endUserId;
    }

    /** setDob */
    public void c(String dob) {
        this.dob = dob;
    }

    /** setSex */
    public void d(String sex) {
        this.sex = sex;
    }

    /** openRewardsCenter */
    public void a(Activity activity) {
        Log.d("PeanutLabs", "openRewardsCenter app=" + applicationId + " key=" + applicationKey
                + " user=" + endUserId + " sex=" + sex + " dob=" + dob);
        final a_2 events = handler;
        if (events != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    events.x_();
                    events.b();
                }
            });
        }
    }
}
