/*
 * Adapts the Tremor video SDK to the AdNetwork contract; this object is also the SDK's state
 * listener, so SDK events come back to it directly. init() initializes the SDK, registers this
 * listener and pushes the logged-in user's age and gender. The sdkInitialized callback then marks
 * the SDK ready and issues the first load. After that, isAdAvailable() polls the SDK and asks for
 * another ad whenever none is ready. requestAd() is gated by requestPending and the backoff
 * strategy, and the adReady callback feeds the load result back into both. show() resets the skip
 * flag, and adComplete uses it to decide between completion and failure.
 */
package com.priratix.offerwall.video;

import android.app.Activity;

import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.tremorvideo.sdk.android.videoad.Settings;
import com.tremorvideo.sdk.android.videoad.TremorAdStateListener;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

import java.lang.ref.WeakReference;

public class TremorVideoWrapper implements AdNetwork, TremorAdStateListener {

    /**
     * Set only by sdkInitialized; until then isAdAvailable never requests an ad and each init()
     * call initializes the SDK again.
     */
    private boolean sdkReady = false;
    private boolean requestPending = false;
    /**
     * Reset by show() and set by the adSkipped callback; a playback marked completed but skipped
     * is reported as a failure.
     */
    private boolean adSkipped = false;

    private final WeakReference<Activity> activityRef;
    private BackoffStrategyInterface backoffStrategy;
    private final PlayInterstitialAdCallback callback;

    private final String appId;

    public TremorVideoWrapper(Activity activity, BackoffStrategyInterface backoff, PlayInterstitialAdCallback playCallback) {
        Logger.d(getName() + " - Creating TremorVideoWrapper");

        activityRef = new WeakReference<Activity>(activity);
        backoffStrategy = backoff;
        callback = playCallback;

        if (backoffStrategy == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }

        if (callback == null) {
            throw new IllegalArgumentException("PlayInterstitialAdCallback must not be null");
        }

        // The activity is dereferenced here, so a null activity fails construction.
        appId = activity.getString(R.string.tremor_app_id);
        Logger.d(getName() + " - appId: " + appId);
    }

    public void init() {
        Logger.d(getName() + " - init");

        // Clearing the flag lets a request that was lost before re-initialization stop blocking
        // requestAd.
        requestPending = false;
        backoffStrategy.init();

        if (!sdkReady) {
            TremorVideo.initialize(activityRef.get(), appId);

            // The listener is registered right after initialize, so sdkInitialized and all later
            // ad events reach this object.
            TremorVideo.setAdStateListener(this);

            applyUserSettings();
        }
    }

    private void applyUserSettings() {
        // Settings are sent only for a logged-in user; age is set only when positive and gender
        // only when known, otherwise the new Settings defaults are kept.
        if (ParseUserProxy.isUserLoggedIn()){
            Settings currentSettings = new Settings();
            int age = ParseUserProxy.getAge();
            ParseUserProxy.getZipCode();

            if (age > 0) {
                currentSettings.userAge = age;
            }

            if (ParseUserProxy.getGender() != null) {
                currentSettings.userGender = ParseUserProxy.isGenderMale() ? Settings.Gender.Male : Settings.Gender.Felmale;
            }

            TremorVideo.updateSettings(currentSettings);
        }
    }

    private void requestAd() {
        if (requestPending) {
            Logger.d(getName() + " - already attmpting to load new ad");
            return;
        }

        // A refused request sends onAdRequestSkipped and leaves requestPending clear, so the next
        // poll asks the backoff again.
        if (!backoffStrategy.canSendRequest()) {
            Logger.d(getName() + " - skip attempting to request new ad");
            callback.onAdRequestSkipped(getName());
            return;
        }

        Logger.d(getName() + " - request new ad");

        try {
            callback.onAdRequested(getName());

            // The flag is set before loadAd and cleared by adReady, sdkInitialized, init or a
            // throw; until then requestAd returns early.
            requestPending = true;
            TremorVideo.loadAd();
        } catch (Exception e) {
            // A throw from onAdRequested or loadAd clears the flag and is reported as a failed
            // load.
            Logger.e(getName() + " - unable to load ad", e);
            requestPending = false;
            callback.onAdLoadFailed(getName());
        }
    }

    @Override
    public void show() {
        try {
            Logger.d(getName() + " - show ad");
            adSkipped = false;
            // A false return is reported as a failure at once; a true return leaves the outcome to
            // adComplete.
            if (!TremorVideo.showAd(activityRef.get(), 1)) {
                Logger.e(getName() + " - failed to play ad for " + getName());
                callback.onAdFailure(getName());
            }
        } catch (Exception e) {
            callback.onAdFailure(getName());
            // After an exception, any playback that did start is stopped; onAdFailure has already
            // been sent before the stop.
            TremorVideo.stopAd();
            Logger.e(getName() + " - failed to play ad for " + getName(), e);
        }
    }

    @Override
    public boolean isAdAvailable() {
        boolean value = TremorVideo.isAdReady();

        Logger.d(getName() + " - isAdAvailable " + value);

        // Polls the SDK on every call; once the SDK is ready, a false answer triggers requestAd,
        // which the pending flag or backoff may still skip.
        if (sdkReady && !value) {
            Logger.d(getName() + " - attempt to load another ad");
            requestAd();
        }

        return value;
    }

    @Override
    public void destroy() {
        Logger.d(getName() + " - destroy");

        // A load still in flight is reported as failed, so the callback is not left waiting for a
        // result that will not come.
        if (requestPending && callback != null) {
            callback.onAdLoadFailed(getName());
        }

        if (TremorVideo.isInitialized()) {
            TremorVideo.destroy();
        }

        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }

        if (activityRef != null) {
            activityRef.clear();
        }
    }

    @Override
    public void sdkInitialized() {
        Logger.d(getName() + " - sdk initialized");

        sdkReady = true;
        // Clears any stale pending flag first, so the first load after initialization always gets
        // past the pending check.
        requestPending = false;
        requestAd();
    }

    @Override
    public void sdkDestroyed() {
        Logger.d(getName() + " - sdk destroyed");
    }

    @Override
    public void adStart() {
        Logger.d(getName() + " - ad started");
        callback.onAdStarted(getName());
    }

    @Override
    public void adComplete(boolean completed, int errorCode) {
        Logger.d(getName() + " - adComplete " + completed + ": " + errorCode);
        // A finished, unskipped playback queues the next load before it reports completion; a skip
        // or error counts against the backoff and reports failure, and errorCode 0 is logged as no
        // ads available.
        if (completed && !adSkipped) {
            requestAd();
            callback.onAdCompleted(getName());
        } else {
            if (errorCode == 0) {
                Logger.d(getName() + " - Ad failed to show: No Ads available");
            } else {
                Logger.d(getName() + " - Ad failed to show: Error occurred");
            }
            backoffStrategy.requestFailed();
            callback.onAdFailure(getName());
        }

    }

    @Override
    public void adReady(boolean ready) {
        Logger.d(getName() + " - adReady: " + ready);
        // Either result ends the pending request, so the next poll may request again.
        requestPending = false;

        if (ready == false) {
            backoffStrategy.requestFailed();
            callback.onAdLoadFailed(getName());
        } else {
            backoffStrategy.requestSucceeded();
            callback.onAdLoaded(getName());
        }
    }

    @Override
    public void adSkipped() {
        Logger.d(getName() + " - adSkipped.");
        adSkipped = true;
    }

    @Override
    public void adClickThru() {
        Logger.d(getName() + " - adClickThru.");
    }

    @Override
    public void adImpression() {
        Logger.d(getName() + " - adImpression.");
    }

    @Override
    public void adVideoStart(int errorCode) {
        Logger.d(getName() + " - adVideoStart. " + errorCode);
    }

    @Override
    public void adVideoFirstQuartile(int errorCode) {
        // The quartile events map to fixed progress values of 25, 50, 75 and 100.
        callback.onAdProgress(getName(), 25);
    }

    @Override
    public void adVideoMidPoint(int errorCode) {
        callback.onAdProgress(getName(), 50);
    }

    @Override
    public void adVideoThirdQuartile(int errorCode) {
        callback.onAdProgress(getName(), 75);
    }

    @Override
    public void adVideoComplete(int errorCode) {
        Logger.d(getName() + " - adVideoComplete");
        callback.onAdProgress(getName(), 100);
    }

    @Override
    public void leftApp() {
        Logger.d(getName() + " - leftApp.");
    }

    @Override
    public String getName() {
        return "Tremor";
    }

    @Override
    public void release() {
    }
}
