// Stand-in for the InMobi SDK: the banner view; load() reports a fill.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

public class InMobiBanner extends FrameLayout {
    private BannerAdListener listener;

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    /**
     * The placement id is ignored.
     */
    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing; no refresh happens here.
     */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    /**
     * Always succeeds; no other callback is ever sent.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadSucceeded(this);
            }
        });
    }
}
