/*
 * Connects the AdColony interstitial SDK to the AdNetwork interface. The constructor configures
 * the SDK with app and zone ids read from string resources, and init resets state, builds ad
 * options with user metadata and asks for a first ad. requestAd is throttled by the backoff
 * strategy, and the requestInFlight flag keeps at most one request pending at a time. The
 * interstitial listener reports results by updating interstitial, adAvailable and requestInFlight,
 * feeding the backoff strategy and forwarding each outcome to the callback. isAdAvailable asks for
 * a new ad whenever none is loaded, and showAd plays the stored interstitial.
 */
package com.priratix.offerwall.video;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.util.ActivityHelper;

import java.lang.ref.WeakReference;

public class AdColonyWrapper implements AdNetwork {
    private BackoffStrategyInterface backoffStrategy;
    private final PlayInterstitialAdCallback callback;
    private final String appId;
    private final String zoneId;
    private final WeakReference<Activity> activityRef;
    private AdColonyInterstitial interstitial;
    private AdColonyAdOptions adOptions;

    /**
     * requestInFlight is set just before the SDK request and cleared by onRequestFilled,
     * onRequestNotFilled or a thrown exception; adAvailable is true only from onRequestFilled
     * until onClosed, onExpiring or a later not-filled result.
     */
    private boolean requestInFlight = false;
    private boolean adAvailable = false;

    /**
     * A null backoff strategy or callback throws IllegalArgumentException; the activity must be
     * non-null because its string resources are read here.
     */
    public AdColonyWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, PlayInterstitialAdCallback callback) {
        Logger.d(getNetworkName() + " - Creating AdColony3Wrapper");
        this.activityRef = new WeakReference<Activity>(activity);
        this.backoffStrategy = backoffStrategy;
        this.callback = callback;
        if (this.backoffStrategy == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }
        if (this.callback == null) {
            throw new IllegalArgumentException("PlayInterstitialAdCallback must not be null");
        }

        this.appId = activity.getString(R.string.adcolony_app_id);
        this.zoneId = activity.getString(R.string.adcolony_zone_id);
        Logger.d(getNetworkName() + " - appId: " + appId + ", zoneId: " + zoneId);

        // Configures the SDK with the same zone id that every later requestInterstitial call
        // names.
        AdColony.configure(activity, appId, zoneId);
    }

    public void init() {
        Logger.d(getNetworkName() + " - init");
        // Resets throttling so the request below is judged afresh.
        backoffStrategy.init();

        adOptions = new AdColonyAdOptions();
        // With both dialogs off, the SDK puts no confirmation prompt before the ad and no results
        // dialog after it.
        adOptions.enableConfirmationDialog(false);
        adOptions.enableResultsDialog(false);

        applyUserMetadata();

        // Clears leftover state so that a stale requestInFlight from an earlier cycle cannot block
        // the request below.
        interstitial = null;
        requestInFlight = false;
        adAvailable = false;

        requestAd();
    }

    /**
     * Attaches demographics only for a logged-in user and only after init has built adOptions.
     * Each field is set only when known: an age above 0, a non-null zip code, and a gender mapped
     * to "male" or "female" when one is set. For example, age 0 with zip "12345" and no gender
     * sends the zip code alone.
     */
    private void applyUserMetadata() {
        if (ParseUserProxy.isUserLoggedIn() && adOptions != null) {
            AdColonyUserMetadata adColonyUserMetadata = new AdColonyUserMetadata();

            int age = ParseUserProxy.getAge();
            String zipCode = ParseUserProxy.getZipCode();

            if (age > 0) {
                adColonyUserMetadata.setUserAge(age);
            }

            if (zipCode != null) {
                adColonyUserMetadata.setUserZipCode(zipCode);
            }

            if(ParseUserProxy.getGender() != null) {
                adColonyUserMetadata.setUserGender(ParseUserProxy.isGenderMale() ? "male" : "female");
            }

            adOptions.setUserMetadata(adColonyUserMetadata);
        }
    }

    /**
     * Has three outcomes. If a request is already pending, it only logs and calls no callback. If
     * the backoff strategy refuses, it reports onAdRequestSkipped. Otherwise it reports
     * onAdRequested and asks the SDK for an ad, and the listener delivers the result later.
     */
    private void requestAd() {
        if (!requestInFlight) {
            if (backoffStrategy.canSendRequest()) {
                Logger.d(getNetworkName() + " - request new ad");
                try {
                    callback.onAdRequested(getNetworkName());
                    // The flag is set before the SDK call, so a listener callback that ran during
                    // that call would clear it afterward rather than have it overwritten with
                    // true.
                    requestInFlight = true;
                    AdColony.requestInterstitial(zoneId, interstitialListener, adOptions);
                } catch (Exception e) {
                    Logger.e(getNetworkName() + " - unable to load ad" , e);
                    requestInFlight = false;
                    callback.onAdLoadFailed(getNetworkName());
                }
            } else {
                Logger.d(getNetworkName() + " - skip attempting to request new ad");
                callback.onAdRequestSkipped(getNetworkName());
            }
        } else {
            Logger.d(getNetworkName() + " - already attmpting to load new ad");
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void showAd() {
        // The boolean from show() is only logged. Only a missing interstitial (never loaded,
        // closed or expired) produces onAdFailure.
        if (interstitial != null) {
            Logger.d(getNetworkName() + " - showAd");
            boolean adShown = interstitial.show();
            Logger.d(getNetworkName() + " - ad shown: " + adShown);
        } else {
            Logger.d(getNetworkName() + " - failed to showAd");
            callback.onAdFailure(getNetworkName());
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getNetworkName() + " - isAdAvailable: " + adAvailable);
        // A false answer also starts a request, so the caller gets false now and learns of a later
        // fill through onAdLoaded.
        if (!adAvailable) {
            requestAd();
        }
        return adAvailable;
    }

    @Override
    public void destroy() {
        Logger.d(getNetworkName() + " - destroy");
    }

    /**
     * The listener is the only place where a request result arrives. A filled request stores the
     * ad and counts as a success for the backoff strategy, and a not-filled request clears the ad
     * and counts as a failure. After onClosed or onExpiring no new request starts here; the next
     * isAdAvailable call starts one.
     */
    private AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            Logger.d(getNetworkName() + " - onRequestFilled");
            interstitial = ad;
            adAvailable = true;
            requestInFlight = false;
            backoffStrategy.requestSucceeded();
            callback.onAdLoaded(getNetworkName());
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            Logger.d(getNetworkName() + " - onRequestNotFilled");
            interstitial = null;
            adAvailable = false;
            requestInFlight = false;
            backoffStrategy.requestFailed();
            callback.onAdLoadFailed(getNetworkName());
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            Logger.d(getNetworkName() + " - onOpened");
            callback.onAdStarted(getNetworkName());
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            Logger.d(getNetworkName() + " - onClicked");
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            Logger.d(getNetworkName() + " - onClosed");
            interstitial = null;
            // Has ActivityHelper finish the SDK's interstitial activity before completion is
            // reported to the callback.
            ActivityHelper.finishActivity(AdColonyInterstitialActivity.class);
            adAvailable = false;
            callback.onAdCompleted(getNetworkName());
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
            Logger.d(getNetworkName() + " - onExpiring");
            // Expiry drops the ad without any callback and leaves requestInFlight unchanged.
            interstitial = null;
            adAvailable = false;
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            super.onIAPEvent(ad, product_id, engagement_type);
            Logger.d(getNetworkName() + " - onIAPEvent");
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            Logger.d(getNetworkName() + " - onLeftApplication");
        }
    };

    private AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
        @Override
        public void onReward(AdColonyReward reward) {
            Logger.d(getNetworkName() + " - onReward");
        }
    };

    /**
     * This name prefixes every log line and is passed to every callback.
     */
    @Override
    public String getNetworkName() {
        return "AdColony3";
    }
}
