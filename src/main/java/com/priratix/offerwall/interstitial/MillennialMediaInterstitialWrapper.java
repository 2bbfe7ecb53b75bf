/*
 * Adapts a third-party interstitial SDK to the AdNetwork interface, with a backoff strategy that
 * gates load requests and a PlayInterstitialAdCallback that receives each lifecycle event. The
 * constructor sets up the process-wide SDK once and reads the placement id. init passes the
 * logged-in user's birth date and gender to the SDK, creates the ad object for that placement,
 * attaches the listener and starts a load. The listener updates the adReady and loading flags at
 * once on the thread it is called on, then posts the backoff reports and callback calls to the UI
 * thread. After an ad closes, the next load starts right away instead of waiting for a poll.
 */
package com.priratix.offerwall.interstitial;

import android.app.Activity;

import com.millennialmedia.AppInfo;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.millennialmedia.UserData;
import com.millennialmedia.internal.utils.ThreadUtils;
import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.model.ParseUserProxy;
import com.priratix.offerwall.video.AdNetwork;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MillennialMediaInterstitialWrapper implements AdNetwork {

    private BackoffStrategyInterface backoff;
    private InterstitialAd interstitialAd;
    /**
     * Weak so the wrapper does not keep the Activity alive; load and show both read it at call
     * time.
     */
    private WeakReference<Activity> activityRef;
    /**
     * True from onLoaded until a failed load, a close or an expiry clears it.
     */
    private boolean adReady;
    /**
     * Read from resources in the constructor and used by init to create the ad object.
     */
    public String placementId;
    /**
     * True from a sent load until onLoaded or onLoadFailed, so polls and onClosed cannot start a
     * second load meanwhile.
     */
    private boolean loading;
    private final PlayInterstitialAdCallback callback;

    public MillennialMediaInterstitialWrapper(Activity activity,
                                              BackoffStrategyInterface backoff,
                                              PlayInterstitialAdCallback callback) {
        Logger.d(getNetworkName() + " - create MillennialMediaInterstitialWrapper");

        this.activityRef = new WeakReference<Activity>(activity);
        this.callback = callback;
        this.backoff = backoff;

        // Initialize the MMSDK if it was not already initialized
        try {
            // SDK setup is shared by the whole process, so only the first wrapper created runs it
            // and later ones just log.
            if (!MMSDK.isInitialized()) {
                Logger.d(getNetworkName() + " - Initialize MMSDK");
                MMSDK.initialize(activity.getApplication());
                AppInfo appInfo = new AppInfo();

                appInfo.setSiteId(activity.getString(R.string.nexage_site_id));
                MMSDK.setAppInfo(appInfo);
            } else {
                Logger.d(getNetworkName() + " - MMSDK already initialized");
            }
        } catch (MMException e) {
            // A setup failure is only logged; construction goes on and still reads the placement
            // id.
            Logger.e("Error initializing the MM SDK", e);
        }

        // The placement id is read even if SDK setup failed, since init needs it to create the ad
        // object.
        placementId = activity.getString(R.string.millennial_media_interstitial_placement_id);
    }

    public void init() {
        Logger.d(getNetworkName() + " - init");

        this.backoff.init();

        // Pass the logged-in user's data to the SDK
        applyUserData();
        // Both flags are reset so a repeated init begins a fresh load even if an earlier request
        // never answered.
        adReady = false;
        loading = false;

        try
        {
            //Creates an instance of InterstitialAd with the corresponding placementId
            interstitialAd = InterstitialAd.createInstance(placementId);
            //Set up the ad's event listener
            interstitialAd.setListener(listener);
            loadAd();
        }
        catch (MMException e) {
            Logger.e("Error creating interstitial ad", e);
        }
    }

    private void applyUserData() {

        // Nothing is sent for an anonymous user, and for a logged-in one each field is set only
        // when the profile has it.
        if (ParseUserProxy.isUserLoggedIn()) {

            UserData userData = new UserData();
            if (ParseUserProxy.getBirthDate() != null) {
                Date birth = ParseUserProxy.getBirthDate();
                userData.setBirthdate(birth);
            }
            if (ParseUserProxy.getGender() != null) {
                // Any gender value other than male is sent as FEMALE; for example, a profile with
                // a non-null gender for which isGenderMale is false ends up as
                // UserData.Gender.FEMALE.
                if (ParseUserProxy.isGenderMale()) {
                    userData.setGender(UserData.Gender.MALE );
                } else {
                    userData.setGender(UserData.Gender.FEMALE);
                }
            }

            try {
                MMSDK.setUserData(userData);
            } catch (MMException e) {
                // Failure is logged as the SDK not being initialized, and init goes on to create
                // the ad anyway.
                Logger.e(getNetworkName() + " - The MMSDK was not initialized");
            }
        }
    }

    private void loadAd() {
        // Without an ad object (createInstance threw in init) there is nothing to load.
        if (interstitialAd == null) {
            return;
        }
        if (!loading) {
            // When backoff refuses, loading stays false and the caller gets onAdRequestSkipped, so
            // a later poll or close retries.
            if (backoff.canSendRequest()) {
                Logger.d(getNetworkName() + " - load new ad");

                loading = true;
                callback.onAdRequested(getNetworkName());
                // A fresh, empty metadata object is sent with every load, so no per-request
                // options are set.
                InterstitialAd.InterstitialAdMetadata interstitialAdMetadata = new InterstitialAd.InterstitialAdMetadata();
                interstitialAd.load(activityRef.get(), interstitialAdMetadata);
            } else {
                Logger.d(getNetworkName() + " - Skip attempt to load ad");
                this.callback.onAdRequestSkipped(getNetworkName());
            }
        } else {
            Logger.d(getNetworkName() + " - already loading an ad");
        }
    }

    @Override
    public void show() {

        // When no ad is ready, only a warning is logged and no callback fires.
        if (interstitialAd.isReady()) {
            // Display the interstitial
            try{
                interstitialAd.show(activityRef.get());
            } catch (MMException e) {
                Logger.d("Unable to show interstitial ad content, exception occurred");
                e.printStackTrace();
                // A thrown exception is reported as onAdFailure, while adReady stays true, so a
                // later show can try the same ad again.
                callback.onAdFailure(getNetworkName());
            }
        } else {
            Logger.w("Unable to show interstitial. Ad not loaded.");
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getNetworkName() + " - isAdAvailable: " + adReady);

        // Every poll that finds no ready ad also tries to start a load, subject to the loading
        // guard and backoff.
        if (!adReady) {
            loadAd();
        }

        return adReady;
    }

    @Override
    public void destroy(){
        Logger.d(getNetworkName() + " - destroy");
        if( this.backoff != null )
            this.backoff.destroy();
        // Only the weak reference is cleared; the ad object and listener remain attached.
        this.activityRef.clear();
    }

    @Override
    public String getNetworkName() {
        return "MillennialMedia";
    }

    @Override
    public void onPause() {

    }

    // Listener for interstitial ad events; callbacks are forwarded on the UI thread
    private InterstitialAd.InterstitialListener listener = new InterstitialAd.InterstitialListener() {
        @Override
        public void onLoaded(InterstitialAd interstitialAd) {
            Logger.d(getNetworkName() + " - onLoaded");
            // Flags change at once on the calling thread, so a poll sees the ad as ready even
            // before the posted callback runs.
            adReady = true;
            loading = false;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Backoff reports and callback calls are posted to the UI thread, so callers
                    // get them there whatever thread the SDK uses.
                    backoff.requestSucceeded();
                    callback.onAdLoaded(getNetworkName());
                }
            });
        }

        @Override
        public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
            Logger.d(getNetworkName() + " - onLoadFailed");
            // A failed load clears both flags, so the next poll can request again if backoff
            // allows.
            adReady = false;
            loading = false;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backoff.requestFailed();
                    callback.onAdLoadFailed(getNetworkName());
                }
            });
        }

        @Override
        public void onShown(InterstitialAd ad) {
            Logger.d(getNetworkName() + " - onShown");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onAdStarted(getNetworkName());
                }
            });
        }

        @Override
        public void onShowFailed(InterstitialAd ad, InterstitialAd.InterstitialErrorStatus errorStatus) {
            Logger.d(getNetworkName() + " - onShowFailed");
            // A failed show is reported as onAdFailure while adReady stays unchanged.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onAdFailure(getNetworkName());
                }
            });
        }

        @Override
        public void onClosed(InterstitialAd ad) {
            Logger.d(getNetworkName() + " - onClosed");
            // Cleared before the callback runs, so a poll from onAdCompleted reports no ad.
            adReady = false;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onAdCompleted(getNetworkName());
                }
            });
            // The replacement load starts right after close without waiting for a poll, still
            // subject to the loading guard and backoff.
            loadAd();
        }

        @Override
        public void onClicked(InterstitialAd ad) {
            Logger.d(getNetworkName() + " - onClicked");
        }

        @Override
        public void onAdLeftApplication(InterstitialAd ad) {
            Logger.d(getNetworkName() + " - onAdLeftApplication");
        }

        @Override
        public void onExpired(InterstitialAd ad) {
            Logger.d(getNetworkName() + " - onExpired");
            // An expired ad is marked unusable with no callback, so the next isAdAvailable poll
            // reports false and requests a new one.
            adReady = false;
        }
    };
}
