/*
 * Loads and shows InMobi interstitial video ads and reports their lifecycle to the shared
 * callback. The wrapper is its own SDK listener: init creates the interstitial and starts a load,
 * and the SDK callbacks set the adReady, adLoading and adShowing flags. Each load goes through the
 * backoff strategy, which can skip a request and is told of every success and failure. When a
 * shown ad reports its reward action or is dismissed, stopAd closes the ad activity and reports
 * completion after a delay.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.rendering.InMobiAdActivity;
import com.inmobi.sdk.InMobiSdk;
import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.util.ActivityHelper;
import com.priratix.util.LocationProvider;

import java.lang.ref.WeakReference;
import java.util.Map;

public class InMobiVideoWrapper implements InMobiInterstitial.InterstitialAdListener2, AdNetwork {

    /**
     * Set by onAdLoadSucceeded; cleared by a load failure and by stopAdRunnable. The field is
     * volatile because the runnable clears it from the handler's thread.
     */
    private volatile boolean adReady =false;
    private boolean adLoading = false;

    private final WeakReference<Activity> activityRef;
    private final PlayInterstitialAdCallback callback;
    private BackoffStrategyInterface backoffStrategy;

    private InMobiInterstitial interstitial;

    private boolean adShowing = false;
    /**
     * The no-argument Handler uses the looper of the thread that builds the wrapper, so
     * stopAdRunnable runs on that thread.
     */
    final Handler handler = new Handler();
    final Runnable stopAdRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(getPlayerName() + " - stopAd fired.");

            // Clearing adReady makes the next isAdAvailable call start a new load.
            adReady = false;
            callback.onAdCompleted(getPlayerName());
        }
    };

    private final String accountId;
    private final long placementId;


    public InMobiVideoWrapper(Activity activity, BackoffStrategyInterface backoffStrategy,
                              PlayInterstitialAdCallback callback) {
        Logger.d(getPlayerName() + " - Creating InMobiVideoWrapper");
        this.activityRef = new WeakReference<Activity>(activity);
        this.callback = callback;
        this.backoffStrategy = backoffStrategy;

        if (this.backoffStrategy == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }

        if (this.callback == null) {
            throw new IllegalArgumentException("PlayInterstitialAdCallback must not be null");
        }

        accountId = activity.getString(R.string.inmobi_account_id);
        // The placement id resource must parse as a long; otherwise the constructor throws
        // NumberFormatException.
        placementId = Long.parseLong(activity.getString(R.string.inmobi_video_placement_id));
        // set account id

        InMobiSdk.init(activityRef.get(), accountId);
    }

    public void init() {
        Logger.d(getPlayerName() + " - init");

        // The backoff strategy is initialised before the first loadAd consults it.
        backoffStrategy.init();

        // set_targeting
        applyTargeting();

        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);

        interstitial = new InMobiInterstitial(activityRef.get(), placementId, this);
        // All flags are reset so a stale adLoading or adShowing cannot block the initial load.
        adLoading = false;
        adReady = false;
        adShowing = false;

        loadAd();  // initial load
    }

    private void applyTargeting() {

        Logger.d(getPlayerName() + " - setTargetingInfo");

        // Targeting applies only to logged-in users. An age of 0 or less is not sent, and gender
        // is sent only when it is non-null.
        if (ParseUserProxy.isUserLoggedIn()) {
            // age
            if (ParseUserProxy.getAge() > 0) {
                InMobiSdk.setAge(ParseUserProxy.getAge());
            }

            // gender
            if (ParseUserProxy.getGender() != null) {
                InMobiSdk.setGender(ParseUserProxy.isGenderMale() ?
                        InMobiSdk.Gender.MALE : InMobiSdk.Gender.FEMALE);
            }

            // location
            Location location = LocationProvider.getInstance().getLastLocation();
            if (location != null) {
                InMobiSdk.setLocation(location);
            }
        }
    }

    @Override
    public void showAd() {
        Logger.d(getPlayerName() + " - showAd");
        interstitial.show();
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getPlayerName() +  " - isAdAvailable " + adReady + ", ready: " + interstitial.isReady());

        // only available when the interstitial also reports ready; a load starts when it doesn't,
        // unless its ad is on screen
        boolean isReady = adReady && interstitial.isReady();
        // For example, if adReady is true but the SDK no longer reports ready, a new load starts.
        // While adShowing is true, no load is attempted.
        if (!isReady && !adShowing) {
            loadAd();
        }

        return isReady;
    }

    /**
     * Attempt to load a new ad, unless one is already loading or the backoff strategy blocks the request
     */
    private void loadAd() {
        // adLoading is cleared only by onAdLoadSucceeded or onAdLoadFailed, so at most one load is
        // outstanding.
        if (!adLoading) {
            if (backoffStrategy.canSendRequest()) {
                Logger.d(getPlayerName() + " - load new ad");
                adLoading = true;

                // track load request
                callback.onAdRequested(getPlayerName());

                interstitial.load();
            }
            else {
                Logger.d(getPlayerName() +  " - Skip attempt to load ad");
                // A request blocked by backoff is still reported, so the callback sees every
                // skipped attempt.
                callback.onAdRequestSkipped(getPlayerName());
            }
        }
        else
            Logger.d(getPlayerName() + " - ad already loading");
    }

    @Override
    public void destroy() {
        Logger.d(getPlayerName() + " - destroy");
        if (handler != null) {
            // Drops a pending stopAdRunnable so onAdCompleted is not delivered after destroy.
            handler.removeCallbacks(stopAdRunnable);
        }
        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }
        activityRef.clear();
        // After destroy, interstitial is null, so the wrapper must not be used again.
        interstitial = null;
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial,
                               InMobiAdRequestStatus inMobiAdRequestStatus) {

        Logger.d(getPlayerName() + " - onAdLoadFailed. : status -> " + inMobiAdRequestStatus.getMessage() + " : " +
            inMobiAdRequestStatus.getStatusCode());

        // Clearing adLoading lets the next isAdAvailable call try again, subject to backoff.
        adReady = false;
        adLoading = false;

        // adjust refresh time
        backoffStrategy.requestFailed();

        callback.onAdLoadFailed(getPlayerName());
    }


    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        Logger.d(getPlayerName() + " - onAdReceived. " + inMobiInterstitial);
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        Logger.d(getPlayerName() + " - onAdLoadSucceeded. " + inMobiInterstitial);

        adReady = true;
        adLoading = false;

        // adjust refresh time
        backoffStrategy.requestSucceeded();
        callback.onAdLoaded(getPlayerName());
    }


    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial,
                                          Map<Object, Object> map) {
        Logger.d(getPlayerName() + " - onAdRewardActionCompleted. " + inMobiInterstitial);

        callback.onAdProgress(getPlayerName(), 100);

        // stop the ad once it completes
        if (adShowing) {
            stopAd();
        }
    }


    /**
     * Finish the shown ad and report it as finished after a delay.
     */
    private void stopAd() {
        Logger.d(getPlayerName() + " - stopAd called.");

        // Cleared first, so a later onAdDismissed for the same ad does not call stopAd again.
        adShowing = false;

        // adReady stays true until this runs, 2500 ms later.
        handler.postDelayed(stopAdRunnable, 2500);

        // finish the ad activity
        ActivityHelper.finishActivity(InMobiAdActivity.class);
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        Logger.d(getPlayerName() +  " - onAdDisplayFailed. " + inMobiInterstitial);

        // adReady and adShowing are left as they are, so isAdAvailable may still report the same
        // ad.
        callback.onAdFailure(getPlayerName());
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        Logger.d(getPlayerName() +  " - onAdWillDisplay. " + inMobiInterstitial);
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        Logger.d(getPlayerName() +  " - onAdDisplayed. " + inMobiInterstitial);

        // While this is true, isAdAvailable does not start loads, and reward or dismissal events
        // can stop the ad.
        adShowing = true;

        // report ad start
        callback.onAdStarted(getPlayerName());
        callback.onAdProgress(getPlayerName(), 0);
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        Logger.d(getPlayerName() +  " - InMobiInterstitial. " + inMobiInterstitial);
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        Logger.d(getPlayerName() +  " - onAdDismissed. " + inMobiInterstitial);

        // edge case
        if (adShowing) {
            stopAd();
        }
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        Logger.d(getPlayerName() +  " - onUserLeftApplication. " + inMobiInterstitial);
    }

    // end listeners


    @Override
    public String getPlayerName() {
        return "InMobi";
    }

    @Override
    public void resume() {
        // NO-OP
    }
}
