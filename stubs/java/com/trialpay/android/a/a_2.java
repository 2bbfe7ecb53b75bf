// Stand-in for TrialPay's TrialpayManager, under the names this app calls. Opening a touchpoint
// starts nothing: it records the settings and logs the request.
package com.trialpay.android.a;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static a_2 instance;

    private final Map<String, String> vics = new HashMap<>();
    private String sid;

    /** getInstance(Activity) */
    public static a_2 a(Activity activity) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** registerVic(touchpointName, vic) */
    public void a(String touchpointName, String vic) {
        vics.put(touchpointName, vic);
    }

    /** setSid */
    public void a(String sid) {
        this.sid = sid;
    }

    /** open(touchpointName) */
    public void e(String touchpointName) {
        Log.d("TrialPay", "open " + touchpointName + " vic=" + vics.get(touchpointName) + " sid=" + sid);
    }
}
