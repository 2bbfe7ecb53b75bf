/*
 * Adapts a mediation SDK used through one shared instance to the AdNetwork interface, reporting
 * progress through PlayInterstitialAdCallback. init resets the flags and starts asynchronous SDK
 * setup with the API token and, if a Parse user is logged in, that user's object id. No load can
 * happen until the listener hears that setup is complete. A load is an inventory check whose
 * answer arrives in hyprMediateCanShowAd, which clears requestInFlight, records whether an ad can
 * be shown and tells the backoff strategy about success or failure. isAdAvailable also serves as
 * the trigger for new checks whenever no ad is ready.
 */
package com.priratix.offerwall.interstitial;

import android.app.Activity;

import com.hyprmx.mediate.HyprMediate;
import com.hyprmx.mediate.HyprMediateError;
import com.hyprmx.mediate.HyprMediateListenerWithInit;
import com.hyprmx.mediate.HyprMediateReward;
import com.parse.ParseUser;
import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.offerwall.video.AdNetwork;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

public class HyprMediateInterstitialWrapper implements AdNetwork {

    private Activity activity;
    private BackoffStrategyInterface backoff;
    private PlayInterstitialAdCallback callback;
    /**
     * Set only by the listener once the SDK reports setup complete; loadAd does nothing until
     * then.
     */
    private boolean sdkInitialized;
    /**
     * Mirrors the latest inventory answer and is cleared again when an ad finishes displaying.
     */
    private boolean canShowAd;
    /**
     * True while an inventory check is awaiting its hyprMediateCanShowAd answer, so polls do not
     * stack checks.
     */
    private boolean requestInFlight;

    /**
     * Kept private so a wrapper cannot be built without its backoff strategy and callback.
     */
    private HyprMediateInterstitialWrapper() {}

    public HyprMediateInterstitialWrapper(Activity activity,
                                          BackoffStrategyInterface backoff,
                                          PlayInterstitialAdCallback callback) {
        Logger.d(getNetworkName() + " - Creating HyprMediateWrapper");
        this.activity = activity;
        this.callback = callback;
        this.backoff = backoff;

        // The backoff strategy and callback are checked because every load path calls them
        // unguarded; the Activity is not checked.
        if(this.backoff == null)
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        else if( this.callback == null )
            throw new IllegalArgumentException("PlayInterstitialAdCallback must not be null");
    }

    public void init() {
        Logger.d(getNetworkName() + " - init");
        this.backoff.init();
        this.sdkInitialized = false;
        this.canShowAd = false;
        this.requestInFlight = false;
        String hyperMediateToken = activity.getString(R.string.hyprmediate_api_token);
        // Stays null when nobody is logged in, and the SDK is then set up with no user identifier.
        String userIdentifier = null;
        if( ParseUser.getCurrentUser() != null ) {
            userIdentifier = ParseUser.getCurrentUser().getObjectId();
        }
        // Setup is asynchronous; hyprMediateInitializationComplete later sets sdkInitialized and
        // sends the first inventory check.
        HyprMediate.getInstance().initialize(activity, hyperMediateToken, userIdentifier, this.listener);
    }

    @Override
    public void show() {
        Logger.d(getNetworkName() + " - showAd");
        // The outcome reaches the caller only through the listener's display and error callbacks
        // below.
        HyprMediate.getInstance().showAd();
    }

    private void loadAd() {
        // Before SDK setup completes, or while a check is pending, the call returns silently with
        // no skipped callback.
        if( sdkInitialized && !requestInFlight ) {
            if (this.backoff.canSendRequest()) {
                Logger.d(getNetworkName() + " - attempt to load ad");
                this.requestInFlight = true;
                this.callback.onAdRequested(getNetworkName());
                HyprMediate.getInstance().checkInventory();
            } else {
                Logger.d(getNetworkName() + " - skip attempt to load ad");
                this.callback.onAdRequestSkipped(getNetworkName());
            }
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getNetworkName() + " - isAdAvailable: " + canShowAd);

        if (!this.canShowAd) {
            loadAd();
        }

        return canShowAd;
    }

    @Override
    public void destroy(){
        Logger.d(getNetworkName() + " - destroy");
        // Only the backoff strategy is torn down; the shared SDK instance and its listener are
        // left alone.
        if( this.backoff != null )
            this.backoff.destroy();
    }

    @Override
    public String getNetworkName() {
        return "HyprMX";
    }

    @Override
    public void onPause() {
    }

    private HyprMediateListenerWithInit listener = new HyprMediateListenerWithInit() {
        @Override
        public void hyprMediateInitializationComplete() {
            //this call back is just letting us know we can start using the SDK
            Logger.d(getNetworkName() + " - sdk initialization complete");
            sdkInitialized = true;
            // The first inventory check is sent right here, subject to the same backoff gate as
            // later polls.
            loadAd();
        }

        @Override
        public void hyprMediateCanShowAd(boolean canShowAd) {
            Logger.d(getNetworkName() + " - can show ad: " + canShowAd);
            // Cleared for either answer so the next isAdAvailable poll can send a new check.
            requestInFlight = false;

            if (canShowAd) {
                HyprMediateInterstitialWrapper.this.canShowAd = true;
                backoff.requestSucceeded();
                callback.onAdLoaded(getNetworkName());
            } else {
                HyprMediateInterstitialWrapper.this.canShowAd = false;
                backoff.requestFailed();
                callback.onAdLoadFailed(getNetworkName());
            }
        }

        @Override
        public void hyprMediateRewardDelivered(HyprMediateReward reward) {
            // The reward is only logged; nothing is forwarded to the callback.
            Logger.d(getNetworkName() + " - reward delivered: " + reward.toString());
        }

        @Override
        public void hyprMediateErrorOccurred(HyprMediateError error) {
            Logger.d(getNetworkName() + " - error: " + error.toString());
            // Errors reach the caller as onAdFailure, while canShowAd and requestInFlight stay as
            // they were.
            callback.onAdFailure(getNetworkName());
        }

        @Override
        public void hyprMediateStartedDisplaying() {
            Logger.d(getNetworkName() + " - ad started");
            callback.onAdStarted(getNetworkName());
        }

        @Override
        public void hyprMediateFinishedDisplaying() {
            Logger.d(getNetworkName() + " - ad completed");
            // The ad shown is used up, so the next poll checks inventory again.
            canShowAd = false;
            callback.onAdCompleted(getNetworkName());
        }
    };
}
