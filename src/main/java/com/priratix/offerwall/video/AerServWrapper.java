/*
 * Connects the AerServ interstitial SDK to the AdNetwork interface. The constructor reads the
 * placement and app ids and initializes the SDK. requestAd builds a preloading AerServInterstitial
 * that is throttled by the backoff strategy and guarded by requestInFlight. onAerServEvent
 * receives every SDK event for this wrapper: it updates adAvailable and requestInFlight, feeds the
 * backoff strategy and turns playback events into callback calls. A VideoPlaybackTracker records
 * whether the current ad has started, completed or failed, so that AD_COMPLETED, AD_DISMISSED and
 * AD_FAILED report each outcome once; dismissal resets it.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.os.Build;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.util.AdLogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class AerServWrapper implements AerServEventListener, AdNetwork {
    /**
     * Compared case-insensitively with the first AD_FAILED argument to tell a no-fill from a
     * playback failure.
     */
    private final static String NO_AD_MESSAGE = "No ad available for this request.";

    private final WeakReference<Activity> activityRef;
    private BackoffStrategyInterface backoffStrategy;
    private final PlayInterstitialAdCallback callback;
    private AerServInterstitial interstitial;
    private final String placementId;
    /**
     * Starts true, and init sets it to false before requesting; after that, PRELOAD_READY,
     * AD_DISMISSED and AD_FAILED change it.
     */
    private boolean adAvailable = true;
    private boolean requestInFlight = false;
    /**
     * One tracker serves every ad shown through this wrapper and is reset on AD_DISMISSED.
     */
    private VideoPlaybackTracker playbackTracker = new VideoPlaybackTracker();

    public AerServWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, PlayInterstitialAdCallback callback) {
        Logger.d(getNetworkName() + " - Creating AerServWrapper");

        this.activityRef = new WeakReference<Activity>(activity);
        this.backoffStrategy = backoffStrategy;
        this.callback = callback;
        if (this.backoffStrategy == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }
        if (this.callback == null) {
            throw new IllegalArgumentException("PlayInterstitialAdCallback must not be null");
        }

        this.placementId = activity.getString(R.string.aerserv_pods_placement_id);
        String appId = activity.getString(R.string.aerserv_app_id);
        Logger.d(getNetworkName() + " - appId: " + appId);
        Logger.d(getNetworkName() + " - placementId: " + placementId);

        try {
            AerServSdk.init(activity, appId);
        } catch (Exception e) {
            Logger.e(getNetworkName() + " - failed to init AerservSdk");
        }
    }

    public void init() {
        Logger.d(getNetworkName() + " - init");
        this.adAvailable = false;
        this.requestInFlight = false;
        backoffStrategy.init();

        requestAd();
    }

    /**
     * Static, so callers can check the device's API level (18 or higher) before constructing the
     * wrapper.
     */
    public static boolean isSupportedSdk() {
        return Build.VERSION.SDK_INT >= 18;
    }

    @Override
    public void showAd() {
        showInterstitial();
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getNetworkName() + " - isAdAvailable: " + adAvailable);
        if (!adAvailable) { //if we don't have an ad, try prefetching one
            requestAd();
        }
        return adAvailable;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void destroy() {
        Logger.d(getNetworkName() + " - destroy");
        // pause comes before kill, and the reference is dropped so that showInterstitial becomes a
        // no-op afterward.
        if (interstitial != null) {
            interstitial.pause();
            interstitial.kill();
            interstitial = null;
        }
        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }
    }

    /**
     * Public here, but it keeps the same rule: with a request pending it does nothing, and if the
     * backoff strategy refuses it reports onAdRequestSkipped. No separate load call follows;
     * creating the interstitial from this config is the request, and its result arrives as
     * PRELOAD_READY or AD_FAILED.
     */
    public void requestAd() {
        if (!requestInFlight) {
            if (backoffStrategy.canSendRequest()) {
                Logger.d(getNetworkName() + " - Preload Ad");
                this.requestInFlight = true;
                callback.onAdRequested(getNetworkName());
                // With precache off and preload on, readiness is signalled by PRELOAD_READY, and
                // this wrapper receives every event as the listener.
                AerServConfig config = new AerServConfig(activityRef.get(), placementId)
                        .setPrecache(false)
                        .setPreload(true)
                        .setEventListener(this);

                // The previous interstitial is killed before it is replaced, so at most one stays
                // alive.
                if (interstitial != null) {
                    interstitial.kill();
                }
                interstitial = new AerServInterstitial(config);
            } else {
                Logger.d(getNetworkName() + " - Skip attempt to preload ad");
                callback.onAdRequestSkipped(getNetworkName());
            }
        } else {
            Logger.d(getNetworkName() + " - already loading ad");
        }
    }

    /**
     * With no interstitial, nothing is shown and no failure is reported.
     */
    public void showInterstitial() {
        if (interstitial != null) {
            interstitial.show();
        }
    }

    @Override
    public void onAerServEvent(AerServEvent event, List<Object> args) {
        String eventMessage = "onAerServEvent " + event;
        Logger.d(getNetworkName() + " - " + eventMessage + " -> " + AdLogUtils.formatArgs(args) + " " + playbackTracker);

        switch (event) {
            // PRELOAD_READY, not AD_LOADED, is the success signal: it marks the ad ready, clears
            // the pending flag and credits the backoff strategy.
            case PRELOAD_READY:
                Logger.d(getNetworkName() + " - Preloaded Ad");
                adAvailable = true;
                requestInFlight = false;
                backoffStrategy.requestSucceeded();
                callback.onAdLoaded(getNetworkName());
                break;
            case AD_LOADED:
                Logger.d(getNetworkName() + " - Ad Loaded");
                break;
            case VIDEO_START:
                Logger.d(getNetworkName() + " - Video Started");
                // Marking the start lets later completion events count. Progress 0 goes out before
                // onAdStarted.
                playbackTracker.start();
                callback.onAdProgress(getNetworkName(), 0);
                callback.onAdStarted(getNetworkName());
                break;
            case VIDEO_COMPLETED:
                Logger.d(getNetworkName() + " - Video Completed");
                // Progress 100 is reported only for a video whose start was seen.
                if (playbackTracker.isStarted()) {
                    callback.onAdProgress(getNetworkName(), 100);
                }
                break;
            case AD_COMPLETED:
                Logger.d(getNetworkName() + " - Ads Completed");
                // Marking completion stops the following AD_DISMISSED from reporting a failure. A
                // full run of VIDEO_START, 25, 50, 75, VIDEO_COMPLETED, AD_COMPLETED and
                // AD_DISMISSED yields progress 0, 25, 50, 75 and 100, then onAdStarted and
                // onAdCompleted, with no failure.
                if (playbackTracker.isStarted()) {
                    playbackTracker.complete();
                    callback.onAdCompleted(getNetworkName());

                }
                break;
            case AD_DISMISSED:
                Logger.d(getNetworkName() + " - Ads Dismissed");
                // A dismissal before AD_COMPLETED counts as a playback failure, unless AD_FAILED
                // reported it. The tracker is reset either way, ready for the next ad.
                adAvailable = false;
                if (!playbackTracker.isCompleted() && !playbackTracker.isFailed()) {
                    callback.onAdFailure(getNetworkName());
                }
                playbackTracker.reset();
                break;
            case AD_FAILED:
                // Both flags are cleared for load and playback failures alike, so the next
                // isAdAvailable call can request again.
                adAvailable = false;
                requestInFlight = false;

                String adFailedMsg = "";
                // With two or more arguments, the first is read as the reason text and the second
                // as an Integer code; otherwise only the first is logged.
                if (args.size() > 1) {
                    Integer errorCode = (Integer) args.get(1);
                    String reason = (String) args.get(0);
                    adFailedMsg = "code=" + errorCode + ", reason=" + reason;
                } else {
                    adFailedMsg = "message: " + args.get(0).toString();
                }
                Logger.d(getNetworkName() + " - ad failed with " + adFailedMsg);

                // A no-fill counts against the backoff strategy and reports onAdLoadFailed. Any
                // other message is a playback failure: the tracker is marked failed once and
                // onAdFailure is reported, and the later AD_DISMISSED then adds no second failure.
                if (args.get(0).toString().equalsIgnoreCase(NO_AD_MESSAGE)) {
                    backoffStrategy.requestFailed();
                    callback.onAdLoadFailed(getNetworkName());
                } else {
                    if (!playbackTracker.isFailed()) {//record the failure only once
                        playbackTracker.fail();
                    } else {
                        Logger.e(getNetworkName() + " - Ad failed, playbackState failed. " + playbackTracker);
                    }
                    callback.onAdFailure(getNetworkName());
                }
                break;
            case VIDEO_25:
                // Quartile events map to progress 25, 50 and 75.
                callback.onAdProgress(getNetworkName(), 25);
                break;
            case VIDEO_50:
                callback.onAdProgress(getNetworkName(), 50);
                break;
            case VIDEO_75:
                callback.onAdProgress(getNetworkName(), 75);
                break;
            default:
                break;
        }
    }

    @Override
    public String getNetworkName() {
        return "AerServ";
    }
}
