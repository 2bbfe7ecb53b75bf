// Stand-in for the Millennial Media SDK: an inline (banner) ad placed in a container; request()
// reports a fill.
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class InlineAd {
    private InlineListener listener;

    public static class AdSize {
        public static final AdSize BANNER = new AdSize();
    }

    public static class InlineAdMetadata {
        public InlineAdMetadata setAdSize(AdSize adSize) {
            return this;
        }
    }

    public static class InlineErrorStatus {
    }

    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);

        void onClicked(InlineAd inlineAd);
    }

    /**
     * The placement id and container are ignored: no view is added to the container, unlike the
     * SDK, which shows the banner there.
     */
    public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
        MMSDK.checkInitialized();
        return new InlineAd();
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, so the banner never refreshes.
     */
    public void setRefreshInterval(int refreshIntervalMs) {
    }

    public void request(InlineAdMetadata metadata) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRequestSucceeded(this);
            }
        });
    }
}
