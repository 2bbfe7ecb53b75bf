// Stand-in for TrialPay's TrialpayManager. Opening a touchpoint starts nothing: it records the
// settings and logs the request.
package com.trialpay.android.base;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TrialpayManager {

    private static TrialpayManager instance;

    private final Map<String, String> vics = new HashMap<>();
    private String sid;

    public static TrialpayManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new TrialpayManager();
        }
        return instance;
    }

    public void registerVic(String touchpointName, String vic) {
        vics.put(touchpointName, vic);
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Here it only logs, unlike the TrialPay SDK, which opens the touchpoint's offers for the
     * user.
     */
    public void open(String touchpointName) {
        Log.d("TrialPay", "open " + touchpointName + " vic=" + vics.get(touchpointName) + " sid=" + sid);
    }
}
