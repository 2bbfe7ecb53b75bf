/*
 * Adapts the SpotX video SDK to the app's AdNetwork contract and turns SDK results into
 * PlayInterstitialAdCallback and backoff calls. init() starts an SDK load future. isAdAvailable()
 * lazily calls loadAd(), which blocks on that future, immediately starts the next one, and then
 * stores the loaded group or records a failure. show() presents the stored group as an
 * interstitial. The observer turns the group's playback events into started, progress, completed
 * and failure calls. The adReady, loadInProgress, showing, adCompleted and failureReported flags
 * are shared by all of these paths and decide when loads run and what gets reported.
 */
package com.priratix.offerwall.video;

import android.app.Activity;

import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.spotxchange.v3.SpotX;
import com.spotxchange.v3.SpotXAd;
import com.spotxchange.v3.SpotXAdBuilder;
import com.spotxchange.v3.SpotXAdGroup;
import com.spotxchange.v3.view.InterstitialPresentationController;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SpotXWrapper implements AdNetwork {

    /**
     * Held weakly, so show() may pass null to the SDK once the activity is collected or destroy()
     * has cleared the reference.
     */
    private final WeakReference<Activity> activityRef;
    private final PlayInterstitialAdCallback callback;
    private final String channelId;
    /**
     * adReady and loadInProgress decide whether isAdAvailable starts a load, showing blocks both
     * loads and repeat shows, and adCompleted with failureReported decide what onGroupComplete
     * reports.
     */
    private boolean adReady = false;
    private boolean loadInProgress = false;
    private boolean showing = false;
    private boolean adCompleted = false;
    private boolean failureReported = false;

    private SpotXAdGroup adGroup;
    /**
     * Created by init() and replaced after every loadAd(); if it is still null, the get in loadAd
     * throws inside its try, the attempt counts as a failed load, and a new future is made.
     */
    private Future<SpotXAdGroup> adLoadFuture;

    private BackoffStrategyInterface backoffStrategy;

    /**
     * Ads requested per load, passed as the third argument of every load call.
     */
    private final int adCount = 1;
    /**
     * Upper bound on how long loadAd blocks the thread that called isAdAvailable.
     */
    private final int loadTimeoutSeconds = 10;

    public SpotXWrapper(Activity activity, BackoffStrategyInterface backoff, PlayInterstitialAdCallback playCallback) {
        Logger.d(getName() + " - Creating SpotXWrapper");

        activityRef = new WeakReference<Activity>(activity);
        backoffStrategy = backoff;
        callback = playCallback;

        if (backoffStrategy == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }

        if (callback == null) {
            throw new IllegalArgumentException("PlayInterstitialAdCallback must not be null");
        }

        // The activity is dereferenced here, so a null activity fails construction even though the
        // other arguments were checked.
        channelId = activity.getString(R.string.spotx_channel_id);
        Logger.d(getName() + " - channelId: " + channelId);

        // SDK initialization failure is only logged, and construction still completes.
        try {
            SpotX.initialize(activity.getApplicationContext());
        } catch (Exception e1){
            Logger.e(getName() + " - failed to initialize sdk");
        }
    }

    /**
     * Resets the backoff and the ready, loading and showing flags, then starts a load at once so a
     * group may already be waiting when isAdAvailable first calls loadAd.
     */
    public void init() {
        Logger.d(getName() + " - init");

        backoffStrategy.init();

        adReady = false;
        loadInProgress = false;
        showing = false;

        SpotXAdBuilder adBuilder = SpotX.newAdBuilder(channelId);
        adBuilder.param("media_transcoding", "low");
        adLoadFuture = adBuilder.load(-1, -1, adCount);    //Try to load ad immediately
    }

    private void loadAd() {

        // While backoff refuses or an ad is on screen, only onAdRequestSkipped is sent and no flag
        // changes, so the next isAdAvailable call tries again.
        if (!backoffStrategy.canSendRequest() || showing) {
            Logger.d(getName() + " - skip attempt to load ad");
            callback.onAdRequestSkipped(getName());
            return;
        }

        Logger.d(getName() + " - attempt to load ad");

        loadInProgress = true;
        callback.onAdRequested(getName());

        SpotXAdGroup loadedGroup = null;

        try {
            // A timeout after loadTimeoutSeconds or any other exception leaves loadedGroup null,
            // which is handled below as a failed load.
            loadedGroup = adLoadFuture.get(loadTimeoutSeconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.d(getName() + " - Failed to load ad, exception: " + e.toString());
        }
        // A future gives one group, so the next load asks the SDK for a new one.
        adLoadFuture = SpotX.newAdBuilder(channelId).param("media_transcoding", "low").load(-1, -1, adCount);

        // A null group and a group with no ads are both reported through onLoadFailed.
        if (loadedGroup != null && loadedGroup.ads.size() > 0) {
            onAdLoaded(loadedGroup);
        } else {
            onLoadFailed();
        }
    }

    @Override
    public boolean isAdAvailable() {

        // Loads lazily: a load runs only when no ad is ready and none is in progress. Because
        // loadAd is synchronous, loadInProgress is already cleared again when it returns.
        if (!adReady && !loadInProgress) {
            loadAd();
        }

        Logger.d(getName() + " - isAdAvailable: " + adReady);

        // Until its group completes, the ad on screen cannot be shown again (show() refuses).
        return adReady && !showing;
    }

    @Override
    public void release() {

    }

    @Override
    public void destroy() {
        Logger.d(getName() + " - destroy");

        if (loadInProgress && callback != null) {
            callback.onAdLoadFailed(getName());
        }

        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }

        if (adGroup != null) {
            adGroup.unregisterAll();
            adGroup = null;
        }

        if (activityRef != null) {
            activityRef.clear();
        }
    }

    @Override
    public synchronized void show() {
        if (!showing) {
            showing = true;
            if (adGroup != null) {
                Logger.d(getName() + " - show ad");
                try {
                    InterstitialPresentationController.show(activityRef.get(), adGroup);
                } catch (Exception e) {
                    Logger.e(getName() + " - spotx expeception thrown, return ad play failure. Exception: " + e.toString());

                    showing = false;
                    callback.onAdFailure(getName());
                }
            } else {
                Logger.e(getName() + " - adGroup is null, unable to show ad");

                showing = false;
                callback.onAdFailure(getName());
            }
        } else {
            Logger.e(getName() + " - already showing ad");
        }
    }

    private void onAdLoaded(SpotXAdGroup theGroup) {
        Logger.d(getName() + " - successfully loaded ad");

        adGroup = theGroup;
        adGroup.registerObserver(observer);

        // A fresh group starts with failureReported cleared, so its playback can report one
        // failure.
        failureReported = false;
        adReady = true;
        loadInProgress = false;

        backoffStrategy.requestSucceeded();
        callback.onAdLoaded(getName());
    }

    private void onLoadFailed() {
        Logger.d(getName() + " - failed to load ad");

        adReady = false;
        loadInProgress = false;
        backoffStrategy.requestFailed();

        // A group that is on screen is kept registered, so its observer can still deliver
        // onGroupComplete, which unregisters it.
        if (adGroup != null && !showing) {
            adGroup.unregisterAll();
            adGroup = null;
        }

        callback.onAdLoadFailed(getName());
    }

    @Override
    public String getName() {
        return "SpotX";
    }

    /**
     * Skip, error and an incomplete group end can each report failure, but failureReported lets at
     * most one onAdFailure through per group.
     */
    SpotXAdGroup.Observer observer = new SpotXAdGroup.Observer() {
        @Override
        public void onGroupStart() {
            failureReported = false;
            Logger.d(getName() + " - onGroupStart");
        }
        @Override
        public void onStart(SpotXAd spotXAd) {
            Logger.d(getName() + " - ad started");
            callback.onAdStarted(getName());
            callback.onAdProgress("SpotX", 0);
        }

        @Override
        public void onComplete(SpotXAd spotXAd) {
            Logger.d(getName() + " - ad completed");
            adCompleted = true;
            callback.onAdProgress("SpotX", 100);
            callback.onAdCompleted(getName());
        }

        @Override
        public void onSkip(SpotXAd spotXAd) {
            Logger.d(getName() + " - onSkip. Sends onAdFailure");
            if (!failureReported) {
                failureReported = true;
                callback.onAdFailure(getName());
            }
        }

        @Override
        public void onClick(SpotXAd spotXAd) {
            Logger.d(getName() + " - onClick");
        }

        @Override
        public void onError(SpotXAd spotXAd, Error error) {
            Logger.d(getName() + " - onError: " + error.toString());
            if (!failureReported) {
                failureReported = true;
                callback.onAdFailure(getName());
            }
        }

        @Override
        public void onGroupComplete() {
            Logger.d(getName() + " - onGroupComplete");

            // Ending the group clears showing and adReady, so the next isAdAvailable call starts a
            // new load.
            showing = false;
            adReady = false;

            if (adGroup != null) {
                adGroup.unregisterAll();
                adGroup = null;
            }

            // A completed ad suppresses the end-of-group failure and resets adCompleted for the
            // next group; otherwise failure is reported unless a skip or error already did.
            if (adCompleted) {
                adCompleted = false;
            } else {
                if (!failureReported) {
                    failureReported = true;
                    Logger.d(getName() + " - ad failed to play");
                    callback.onAdFailure(getName());
                }
            }
        }

        @Override
        public void onTimeUpdate(SpotXAd spotXAd, int elapsed) {
            // elapsed is divided by 1000 in integer arithmetic, related to the ad's duration as a
            // percentage, and truncated to an int before it is sent as progress.
            int timeVal = (int) (elapsed / 1000);
            double percentage = timeVal / spotXAd.duration * 100.0;
            int intPercentage = (int)percentage;

            callback.onAdProgress("SpotX", intPercentage);
        }
    };
}
