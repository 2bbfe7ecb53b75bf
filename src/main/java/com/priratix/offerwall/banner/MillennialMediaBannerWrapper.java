/*
 * Shows a Millennial Media inline banner inside a given LinearLayout and reports its lifecycle to
 * a BannerAdCallback. The constructor validates its dependencies, initializes the SDK once per
 * process and reads the placement id. init then sends user targeting, builds the container and
 * inline ad, and issues the first request. Every request goes through requestAd, which the
 * in-flight flag and the backoff strategy can block. The SDK listener clears that flag, updates
 * adAvailable and reports the outcome to both backoff and callback, while isAdAvailable also
 * serves as a retry trigger and showAd attaches the container and marks the ad as used.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.millennialmedia.UserData;
import com.priratix.ads.BannerAdCallback;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MillennialMediaBannerWrapper extends BannerWrapperBase implements BannerWrapper {
    private LinearLayout bannerLayout;
    private BackoffStrategyInterface backoff;
    private BannerAdCallback callback;
    private InlineAd inlineAd;
    private RelativeLayout adContainer;
    /**
     * Held weakly so the wrapper does not keep the activity alive. init reads it once to build
     * the container.
     */
    private WeakReference<Activity> activityRef;
    /**
     * True from a successful load until showAd or a failed request clears it; isAdAvailable
     * reports this value.
     */
    private boolean adAvailable;
    /**
     * Set when a request goes out, and cleared only by init and by the listener's success and
     * failure callbacks.
     */
    private boolean requestInFlight;
    private String placementId;

    /**
     * Private, so instances come only from the four-argument constructor with its checks.
     */
    private MillennialMediaBannerWrapper(){}


    public MillennialMediaBannerWrapper(final Activity activity, final LinearLayout bannerLayout, final BackoffStrategyInterface backoff, final BannerAdCallback callback) {
        Logger.d(getLogTag() + " - create MillennialMediaBannerWrapper");

        this.bannerLayout = bannerLayout;
        activityRef = new WeakReference<>(activity);
        // activity is dereferenced here, before any null check, so a null activity fails with
        // NullPointerException rather than IllegalArgumentException.
        final Resources res = activity.getResources();
        displayMetrics = res.getDisplayMetrics();

        this.backoff = backoff;
        this.callback = callback;

        // Fields are assigned first and checked afterwards; a failed check throws, so no
        // half-built wrapper reaches a caller.
        if (this.callback == null) {
            throw new IllegalArgumentException("BannerAdCallback must not be null");
        }

        if (this.backoff == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }

        if (bannerLayout == null) {
            throw new IllegalArgumentException("layout must not be null");
        }

        try {
            // The SDK is process-wide, so only the first wrapper initializes it and sets the site
            // id; a failure is only logged and construction goes on, and the MMException catches
            // in applyUserData and init log the later failures.
            if (!MMSDK.isInitialized()) {
                Logger.d(getLogTag() + " - Initialize MMSDK");

                MMSDK.initialize(activity.getApplication());
                final AppInfo appInfo = new AppInfo();
                appInfo.setSiteId(activity.getString(R.string.nexage_site_id));
                MMSDK.setAppInfo(appInfo);

            } else {
                Logger.d(getLogTag() + " - MMSDK already initialized");
            }
        } catch (MMException e) {
            Logger.e("Error initializing the MM SDK", e);
        }
        placementId = activity.getString(R.string.millennial_media_banner_placement_id);
    }


    @Override
    public void init() {
        // Each init resets the backoff and both flags and builds a new container and inline ad.
        backoff.init();
        applyUserData();
        adAvailable = false;
        requestInFlight = false;

        adContainer = createBannerContainer(activityRef.get());

        try {
            inlineAd = InlineAd.createInstance(placementId, adContainer);
            inlineAd.setListener(listener);
            requestAd();

        } catch (MMException e) {
            Logger.e(getLogTag() + " - Error creating inline banner ad",e);
        }
    }

    /**
     * Sends targeting only for a logged-in user: birthdate and gender are set only when non-null,
     * and any gender that is not male maps to FEMALE.
     */
    private void applyUserData() {
        if (ParseUserProxy.isUserLoggedIn()) {
            UserData userData = new UserData();

            if (ParseUserProxy.getBirthDate() != null) {
                Date birthDay = ParseUserProxy.getBirthDate();
                userData.setBirthdate(birthDay);
            }

            if (ParseUserProxy.getGender() != null) {
                if (ParseUserProxy.isGenderMale()) {
                    userData.setGender(UserData.Gender.MALE);
                } else {
                    userData.setGender(UserData.Gender.FEMALE);
                }
            }

            try {
                MMSDK.setUserData(userData);
            } catch (MMException e) {
                Logger.e(getLogTag() + " - The MMSDK was not initialized");
            }
        }
    }

    private void requestAd() {
        if (inlineAd != null) {
            if (!requestInFlight) {
                // When backoff refuses, requestInFlight stays false, so the next isAdAvailable
                // call tries again.
                if (backoff.canSendRequest()) {
                    Logger.d(getLogTag() + " - load new banner ad");

                    requestInFlight = true;
                    callback.onAdRequested(getNetworkName());

                    // The same 30000 refresh interval is applied before each request and again in
                    // showAd.
                    inlineAd.setRefreshInterval(30000);
                    InlineAd.InlineAdMetadata inlineMetaData = new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER);
                    inlineAd.request(inlineMetaData);
                } else {
                    Logger.d(getLogTag() + " - Skip attempt to request ad");
                }

            } else {
                Logger.d(getLogTag() + " - ad already loading");
            }
        }
    }

    /**
     * This field initializer runs during construction, so the listener already exists when init
     * registers it.
     */
    private InlineAd.InlineListener listener = new InlineAd.InlineListener() {

        @Override
        public void onRequestSucceeded(InlineAd inlineAd) {
            Logger.d(getLogTag() + " - request succeeded");
            adAvailable = true;
            requestInFlight = false;
            backoff.requestSucceeded();
            callback.onAdLoaded(getNetworkName());
        }


        @Override
        public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus inlineErrorStatus) {
            Logger.d(getLogTag() + " - request failed");
            //notify the listener that this ad request is complete.
            adAvailable = false;
            requestInFlight = false;
            backoff.requestFailed();
            callback.onAdFailed(getNetworkName());
        }


        @Override
        public void onResize(InlineAd inlineAd, int width, int height) { }


        @Override
        public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) { }


        @Override
        public void onExpanded(InlineAd inlineAd) { }


        @Override
        public void onCollapsed(InlineAd inlineAd) { }


        @Override
        public void onAdLeftApplication(InlineAd inlineAd) { }

        @Override
        public void onClicked(InlineAd inlineAd) {
            callback.onAdClicked(getNetworkName());
        }
    };

    @Override
    public boolean isAdAvailable() {
        Logger.d(getLogTag() + " - isAdAvailable: " + adAvailable);

        // While no ad is loaded, each poll tries requestAd, which backoff or a pending request may
        // skip; the value returned is the state before any new load completes.
        if (!adAvailable) {
            requestAd();
        }
        return adAvailable;
    }

    @Override
    public void showAd() {
        Logger.d(getLogTag() + " - show banner");

        // Requires init to have run first, since adContainer and inlineAd are built there. The
        // container is attached only on the first show, and later shows reuse the same view.
        if (adContainer.getParent() == null) {
            bannerLayout.addView(adContainer, layoutParams);
        }
        // Marks the shown ad as used, so the next isAdAvailable poll asks for another.
        adAvailable = false;

        inlineAd.setRefreshInterval(30000);
    }

    @Override
    public void destroy() {
        Logger.d(getLogTag() + " - destroy");
        // Only the backoff strategy is released here.
        if(backoff != null) {
            backoff.destroy();
        }

    }

    public String getLogTag() {
        return "Banner_" + getNetworkName();
    }

    @Override
    public String getNetworkName() {
        return "MillennialMedia";
    }
}
