/*
 * Wraps an interstitial ad SDK behind the AdNetwork interface so a caller can poll for an ad, show
 * it and follow its lifecycle through a PlayInterstitialAdCallback. init builds the ad object and
 * starts the first load. Each isAdAvailable poll that finds no ready ad asks for another load. The
 * SDK listener turns load, failure and dismiss events into changes of the adLoaded and loading
 * flags, reports success or failure to the backoff strategy, and calls the callback. The backoff
 * strategy decides whether a request may be sent at all, and init must run before loadAd because
 * loadAd uses the ad object init creates.
 */
package com.priratix.offerwall.interstitial;

import android.app.Activity;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.offerwall.video.AdNetwork;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

public class AmazonInterstitialWrapper implements AdNetwork {

    AdTargetingOptions adRequest;
    private InterstitialAd interstitialAd;
    private BackoffStrategyInterface backoff;
    private final PlayInterstitialAdCallback callback;
    /**
     * Held weakly so the wrapper does not keep the Activity alive; it is read only in init, to
     * build the ad object.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * True from onAdLoaded until a dismiss, a failed load or a failed show clears it;
     * isAdAvailable returns it.
     */
    private boolean adLoaded = false;
    /**
     * True from the moment loadAd sends a request until onAdLoaded or onAdFailedToLoad, so
     * repeated polls cannot start a second request meanwhile.
     */
    private boolean loading = false;

    public AmazonInterstitialWrapper(Activity activity,
                                     BackoffStrategyInterface backoff,
                                     PlayInterstitialAdCallback callback) {
        Logger.d(getNetworkName() + " - Creating AmazonInterstitialWrapper");
        this.activityRef = new WeakReference<Activity>(activity);
        this.backoff = backoff;
        this.callback = callback;

        AdRegistration.b(false);
        AdRegistration.a(false);

        // Register the app key
        try {
            // A rejected key is only logged, so construction still completes and later loads go
            // ahead with whatever registration the SDK holds.
            AdRegistration.setAppKey(activity.getString(R.string.amazon_mobile_ads_key));
        } catch (IllegalArgumentException ex) {
            Logger.e(getNetworkName() + " - IllegalArgumentException thrown: " + ex.toString());
        }
    }

    public void init() {
        Logger.d(getNetworkName() + " - init");
        backoff.init();
        this.interstitialAd = new InterstitialAd(activityRef.get());
        this.interstitialAd.setListener(this.adListener);

        // Built once per init and reused by every later loadAd call.
        this.adRequest = new AdTargetingOptions().a(true);
        // Resetting both flags lets a repeated init start a fresh load even if an earlier request
        // never answered.
        adLoaded = false;
        loading = false;
        loadAd();
    }

    private void loadAd() {
        if (!loading) {
            // When backoff refuses, loading stays false and the caller gets onAdRequestSkipped, so
            // the next poll asks backoff again.
            if (backoff.canSendRequest()) {
                Logger.d(getNetworkName() + " - Load Ad");
                loading = true;
                callback.onAdRequested(getNetworkName());
                this.interstitialAd.loadAd(adRequest);
            } else {
                Logger.d(getNetworkName() + " - Skip attempt to load ad");
                callback.onAdRequestSkipped(getNetworkName());
            }
        } else {
            Logger.d(getNetworkName() + " - Already Loading Ad");
        }
    }

    @Override
    public void show() {
        // Before init or after destroy the ad object is null, so the call only logs and no
        // callback fires.
        if (interstitialAd != null && interstitialAd.isReady()) {
            Logger.d(getNetworkName() + " - Show Ad");
            if (interstitialAd.showAd()) {
                callback.onAdStarted(getNetworkName());
            } else {
                // A failed show clears adLoaded, so the next isAdAvailable poll requests a new ad.
                adLoaded = false;
                callback.onAdFailure(getNetworkName());
            }
        } else {
            Logger.d(getNetworkName() + " - Unable to Show Ad");
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getNetworkName() + " - isAdAvailable: " + adLoaded);
        // Polling has a side effect: every call that finds no loaded ad also tries to start a
        // load.
        if (!adLoaded) {
            loadAd();
        }
        return adLoaded;
    }

    @Override
    public String getNetworkName() {
        return "Amazon";
    }

    @Override
    public void destroy(){
        // Only the ad object reference is dropped; the backoff strategy and callback are left as
        // they are.
        if( this.interstitialAd != null )
            this.interstitialAd = null;
    }

    @Override
    public void onPause() {}

    // ListenerImplementation
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded(Ad ad, AdProperties info) {
            Logger.d(getNetworkName() + " - onAdLoaded");
            adLoaded = true;
            loading = false;
            backoff.requestSucceeded();
            callback.onAdLoaded(getNetworkName());
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            Logger.d(getNetworkName() + " - onAdFailedToLoad: " + error.getMessage());
            adLoaded = false;
            loading = false;
            backoff.requestFailed();
            callback.onAdLoadFailed(getNetworkName());
        }

        @Override
        public void onAdExpanded(Ad ad) {
            Logger.d(getNetworkName() + " - onAdExpanded");
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            Logger.d(getNetworkName() + " - onAdCollapsed");
        }

        @Override
        public void onAdDismissed(Ad ad) {
            Logger.d(getNetworkName() + " - onAdDismissed");
            // Dismissal marks the ad as used but does not reload; the next isAdAvailable poll does
            // that.
            adLoaded = false;
            callback.onAdCompleted(getNetworkName());
        }
    };
}
