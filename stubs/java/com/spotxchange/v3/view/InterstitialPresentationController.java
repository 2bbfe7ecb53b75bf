// Stand-in for the SpotX SDK: plays an ad group full screen and reports it to its observers.
package com.spotxchange.v3.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.spotxchange.v3.SpotXAd;
import com.spotxchange.v3.SpotXAdGroup;

import java.util.ArrayList;

public class InterstitialPresentationController {
    public static void show(Context context, final SpotXAdGroup group) {
        send(group, o -> o.onGroupStart());
        for (final SpotXAd ad : group.ads) {
            send(group, o -> o.onStart(ad));
            for (int quarter = 1; quarter <= 4; quarter++) {
                final int elapsedMs = (int) (ad.duration * 1000 * quarter / 4);
                send(group, o -> o.onTimeUpdate(ad, elapsedMs));
            }
            send(group, o -> o.onComplete(ad));
        }
        send(group, o -> o.onGroupComplete());
    }

    private interface Event {
        void to(SpotXAdGroup.Observer observer);
    }

    // Delivered from the main looper to the observers registered at that time.
    private static void send(final SpotXAdGroup group, final Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SpotXAdGroup.Observer observer : new ArrayList<>(group.observers)) {
                event.to(observer);
            }
        });
    }
}
