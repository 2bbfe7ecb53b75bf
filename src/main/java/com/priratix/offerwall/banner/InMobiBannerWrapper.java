/*
 * Shows InMobi banners inside a caller-supplied LinearLayout and passes the logged-in user's age,
 * gender and location to the SDK as targeting. The constructor initializes the InMobi SDK. init
 * applies targeting, builds a 320x50 dp banner with auto refresh off, requests an ad and puts the
 * banner on screen at once. Loads are sent, when the backoff strategy allows, from init and from
 * isAdAvailable while no ad is ready. The listener sets adAvailable and reports results to the
 * backoff strategy and the callback. isAdAvailable also removes the banner from the layout once it
 * has been shown for more than 30 seconds, timed from a static timestamp that showAd sets.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.location.Location;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.priratix.ads.BannerAdCallback;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.util.LocationProvider;

import java.lang.ref.WeakReference;
import java.util.Map;

public class InMobiBannerWrapper implements BannerWrapper {

    private final WeakReference<Activity> activityRef;
    /**
     * Static, so all instances share one show time: a show by any instance restarts the 30-second
     * window, and 0 means no banner is being timed.
     */
    private static Long lastShownTime = 0L;
    private final long bannerPlacementId;
    /**
     * volatile, so writes from the listener are seen by isAdAvailable on any thread.
     */
    private volatile boolean adAvailable = false;
    private InMobiBanner banner;
    private LinearLayout.LayoutParams layoutParams;
    private final LinearLayout layout;
    private BackoffStrategyInterface backoffStrategy;
    private BannerAdCallback callback;
    private final String accountId;
    private final DisplayMetrics displayMetrics;

    // Read the InMobi account and placement IDs and initialize the InMobi SDK.
    // The banner itself is created in init().
    public InMobiBannerWrapper(Activity activity, LinearLayout layout,BackoffStrategyInterface backoffStrategy, BannerAdCallback callback) {
        Logger.d(getLogTag() + " - Creating InMobiBannerWrapper");

        this.activityRef = new WeakReference<>(activity);
        this.layout = layout;
        this.accountId = activity.getString(R.string.inmobi_account_id);
        // parseLong throws NumberFormatException if the resource is not a decimal number, and this
        // happens before the null checks below.
        this.bannerPlacementId = Long.parseLong(activity.getString(R.string.inmobi_banner_placement_id));
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        this.backoffStrategy = backoffStrategy;
        this.callback = callback;

        if (this.callback == null) {
            throw new IllegalArgumentException("BannerAdCallback must not be null");
        }

        if (this.backoffStrategy == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }

        if (layout == null) {
            throw new IllegalArgumentException("layout must not be null");
        }

        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);
        // The SDK is initialized here, before init sets targeting or creates any InMobiBanner.
        InMobiSdk.init(activityRef.get(), accountId);
    }

    @Override
    public void init() {
        Logger.d(getLogTag() + " - init");
        backoffStrategy.init();

        // Targeting is applied before the banner is built and before its first load.
        setUserTargeting();

        banner = new InMobiBanner(activityRef.get(), bannerPlacementId);
        banner.setListener(bannerListener);
        // With auto refresh off, a new creative arrives only through loadAd.
        banner.setEnableAutoRefresh(false);
        // At density 1.5 the banner is 480x75 px, and the 5 dp top margin truncates from 7.5 to 7
        // px.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, displayMetrics);
        layoutParams = new LinearLayout.LayoutParams(
                (int) width,
                (int) height);
        layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), 0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        banner.setLayoutParams(layoutParams);
        banner.requestLayout();

        adAvailable = false;
        loadAd();
        // The banner goes on screen before the load result arrives. showAd clears adAvailable, so
        // only a later onAdLoadSucceeded sets it again.
        showAd();
    }

    // Pass the logged-in user's age, gender and location to the InMobi SDK.
    private void setUserTargeting() {

        // Nothing is sent for a logged-out user. Age is skipped unless positive, and location is
        // skipped when none is known.
        if (ParseUserProxy.isUserLoggedIn()) {
            if (ParseUserProxy.getAge() > 0) {
                InMobiSdk.setAge(ParseUserProxy.getAge());
            }

            if (ParseUserProxy.getGender() != null) {
                // Any non-null gender that isGenderMale rejects is sent as FEMALE.
                InMobiSdk.setGender(ParseUserProxy.isGenderMale() ? InMobiSdk.Gender.MALE : InMobiSdk.Gender.FEMALE);
            }

            Location location = LocationProvider.getInstance().getLastLocation();
            if (location != null) {
                InMobiSdk.setLocation(location);
            }
        }
    }

    @Override
    public void destroy() {
        Logger.d(getLogTag() + " - destroy");
        banner = null;
        layoutParams = null;

        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }

        activityRef.clear();
    }

    @Override
    public String getNetworkName() {
        return "InMobi";
    }

    public String getLogTag() {
        return "Banner_" + getNetworkName();
    }

    @Override
    public void showAd() {
        Logger.d(getLogTag() + " - showAd");
        lastShownTime = SystemClock.elapsedRealtime();
        // Removing first makes addView valid whether or not the banner is already a child. The
        // stored layoutParams keep the 320x50 dp size and 5 dp top margin.
        layout.removeView(banner);
        layout.addView(banner, layoutParams);
        layout.requestLayout();

        // Reset the status to determine if ad is available
        // to avoid reusing the ad.
        adAvailable = false;
    }

    private void loadAd() {
        // Only the backoff strategy gates requests. No pending flag exists, so each allowed call
        // sends another load.
        if (backoffStrategy.canSendRequest()) {
            Logger.d(getLogTag() + " - request new ad");
            callback.onAdRequested(getNetworkName());
            banner.load();
        } else {
            Logger.d(getLogTag() + " - skip ad request");
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getLogTag() + " - isAdAvailable: " + adAvailable);
        if (!adAvailable) {
            loadAd();
        }

        // Once the banner has been shown for more than 30 seconds,
        // remove it from the layout
        if (lastShownTime != 0 && ((SystemClock.elapsedRealtime() - lastShownTime) / 1000L) > 30) {
            layout.removeView(banner);
            layout.requestLayout();
            lastShownTime = 0L;
        }

        return adAvailable;
    }

    /**
     * Listener callback for InMobi SDK that notifies when a banner ad is
     * loaded, fail, clicked, and so forth
     */
    private InMobiBanner.BannerAdListener bannerListener = new InMobiBanner.BannerAdListener() {
        @Override
        public void onAdLoadSucceeded(InMobiBanner banner) {
            Logger.d(getLogTag() + " - onAdLoadSucceeded");
            adAvailable = true;
            // Both outcomes reach the backoff strategy before the callback runs.
            backoffStrategy.requestSucceeded();
            callback.onAdLoaded(getNetworkName());
        }

        @Override
        public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
            Logger.d(getLogTag() + " - onAdLoadFailed. : status -> " + status.getMessage() + " : " + status.getStatusCode());
            backoffStrategy.requestFailed();
            callback.onAdFailed(getNetworkName());
            adAvailable = false;
        }

        @Override
        public void onAdDisplayed(InMobiBanner banner) {
            Logger.d(getLogTag() + " - onAdDisplayed");
        }

        @Override
        public void onAdDismissed(InMobiBanner banner) {
            Logger.d(getLogTag() + " - onAdDismissed");
        }

        @Override
        public void onAdInteraction(InMobiBanner banner, Map<Object, Object> params) {
            Logger.d(getLogTag() + " - onAdInteraction");
            // Any interaction with the banner is reported to the callback as a click.
            callback.onAdClicked(getNetworkName());
        }

        @Override
        public void onUserLeftApplication(InMobiBanner banner) {
            Logger.d(getLogTag() + " - onUserLeftApplication");
        }

        @Override
        public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            Logger.d(getLogTag() + " - onAdRewardActionCompleted");
        }
    };
}
