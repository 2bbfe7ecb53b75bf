// Stand-in for the YuMe SDK: initialises, prefetches an ad, and plays it in the app's layout.
// Events reach the app from the main looper; a new ad is prefetched after each playback.
package com.yume.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Unlike the YuMe SDK, which downloads video ads from the configured server, this stub fetches
 * nothing: of the params, only eAdBlockType is read.
 */
public class YuMeSDKInterfaceImpl implements YuMeSDKInterface {
    private YuMeAppInterface app;
    private YuMeAdBlockType adBlockType;
    private boolean adReady;
    private View adView;

    @Override
    public boolean YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface app) throws YuMeException {
        if (this.app != null) {
            throw new YuMeException("YuMeSDK_Init(): YuMe SDK is already Initialized.");
        }
        this.app = app;
        this.adBlockType = params.eAdBlockType;
        send(YuMeAdEvent.INIT_SUCCESS, null);
        prefetch();
        return true;
    }

    @Override
    public boolean YuMeSDK_IsAdAvailable() throws YuMeException {
        checkInitialized();
        return adReady;
    }

    @Override
    public void YuMeSDK_ShowAd(FrameLayout adLayout) throws YuMeException {
        checkInitialized();
        if (!adReady) {
            throw new YuMeException("YuMeSDK_ShowAd(): No ad is ready to play.");
        }
        adReady = false;
        adView = new View(adLayout.getContext());
        adLayout.addView(adView);
        send(YuMeAdEvent.AD_PLAYING, null);
        final View playing = adView;
        // No video plays here: an empty View is added, and AD_COMPLETED is posted at once, so it
        // arrives on the next main-loop turn instead of after playback.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adView == playing) {
                removeAdView();
                app.YuMeApp_EventListener(adBlockType, YuMeAdEvent.AD_COMPLETED, YuMeAdStatus.PLAYBACK_SUCCESS);
                prefetch();
            }
        });
    }

    @Override
    public void YuMeSDK_StopAd() throws YuMeException {
        if (adView != null) {
            removeAdView();
            send(YuMeAdEvent.AD_STOPPED, null);
            prefetch();
        }
    }

    @Override
    public void YuMeSDK_BackKeyPressed() throws YuMeException {
        YuMeSDK_StopAd();
    }

    @Override
    public void YuMeSDK_DeInit() throws YuMeException {
        removeAdView();
        app = null;
        adReady = false;
    }

    private void checkInitialized() throws YuMeException {
        if (app == null) {
            throw new YuMeException("YuMe SDK is not Initialized.");
        }
    }

    private void prefetch() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (app != null) {
                adReady = true;
                app.YuMeApp_EventListener(adBlockType, YuMeAdEvent.AD_READY_TO_PLAY, null);
            }
        });
    }

    private void send(final YuMeAdEvent event, final YuMeAdStatus status) {
        final YuMeAppInterface target = app;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (app == target) {
                target.YuMeApp_EventListener(adBlockType, event, status);
            }
        });
    }

    private void removeAdView() {
        if (adView != null && adView.getParent() != null) {
            ((FrameLayout) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
