/*
 * Shows Facebook Audience Network banners inside a caller-supplied LinearLayout, throttled by a
 * backoff strategy and reported to a BannerAdCallback. init builds one AdView and requests an ad
 * when the backoff strategy allows. showAd re-attaches the view at 50 dp high, marks the ad as
 * used and requests the next one. isAdAvailable retries loads while no ad is ready. The listener
 * sets or clears adAvailable and reports each result. isAdAvailable also takes the banner off the
 * layout once it has been shown for more than 30 seconds. init must run first, since showAd uses
 * the view it creates.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.priratix.ads.BannerAdCallback;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

public class FacebookBannerWrapper implements BannerWrapper {

    private AdView adView;
    private final WeakReference<Activity> activityRef;
    /**
     * volatile, so writes from listener callbacks are seen by isAdAvailable on any thread.
     */
    private volatile boolean adAvailable = false;
    private final DisplayMetrics displayMetrics;
    /**
     * elapsedRealtime, in ms, of the last show; 0 means no banner is waiting to be removed.
     */
    private long lastShownTime = 0;
    private final LinearLayout layout;
    private BackoffStrategyInterface backoffStrategy;
    private BannerAdCallback callback;
    private final String placementId;

    // Keep the activity, target layout and placement ID; the banner view
    // itself is created in init().
    public FacebookBannerWrapper(Activity context, LinearLayout layout, BackoffStrategyInterface backoffStrategy, BannerAdCallback callback) {
        Logger.d(getLogTag() + " - create FacebookBannerWrapper");

        this.layout = layout;
        this.activityRef = new WeakReference<>(context);
        this.displayMetrics = context.getResources().getDisplayMetrics();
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

        this.placementId = context.getString(R.string.facebookbanner_placement_id);
    }

    @Override
    public void init() {
        Logger.d(getLogTag() + " - init");
        backoffStrategy.init();
        AdSettings.addTestDevice("59b6f4b409086eaf4642ad9907902395");
        AdSettings.addTestDevice("078190f5d9a9b2b135c8f2cc542c52b0");
        // The view is only created here; it enters the layout when showAd runs.
        adView = new AdView(activityRef.get(), placementId, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(adListener);
        loadAd();
    }

    // Perform the ad request if the backoff strategy allows it
    private synchronized void loadAd() {
        // Only the backoff strategy limits requests. No pending flag exists, so each allowed call
        // sends a new request, even while one is still loading.
        if (adView != null) {
            if (backoffStrategy.canSendRequest()) {
                Logger.d(getLogTag() + " - request new ad");
                callback.onAdRequested(getNetworkName());
                adView.loadAd();
            } else {
                Logger.d(getLogTag() + " - skip load attempt, too soon to request again");
            }

        }
    }

    // Display the banner to the user
    @Override
    public void showAd() {
        Logger.d(getLogTag() + " - showAd");

        lastShownTime = SystemClock.elapsedRealtime();

        // Reset the status to determine if ad is available to avoid
        // reusing the ad.
        adAvailable = false;

        // Removing first lets addView succeed whether or not the view is already a child; adding a
        // view that has a parent throws IllegalStateException.
        layout.removeView(adView);
        layout.addView(adView);
        // These are the params LinearLayout gave the view in addView, so the cast holds. At
        // density 3.0 the height becomes 150 px and the top margin 15 px, and the width keeps the
        // layout's default.
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);
        ((LinearLayout.LayoutParams) layoutParams).setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), 0, 0);
        ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
        // The params are changed in place after addView, so a new layout pass is requested.
        adView.requestLayout();

        // Request the next banner once per show
        loadAd();
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getLogTag() + " - isAdAvailable " + adAvailable);
        if (!adAvailable) {
            loadAd();
        }

        // Once the banner has been shown for more than 30 seconds,
        // remove it from the layout
        if (lastShownTime != 0 && ((SystemClock.elapsedRealtime() - lastShownTime) / 1000L) > 30) {
            layout.removeView(adView);
            layout.requestLayout();
            lastShownTime = 0;
        }

        return adAvailable;
    }

    @Override
    public void destroy() {
        Logger.d(getLogTag() + " - destroy");
        if (adView != null) {
            adView.destroy();
            // With adView null, any later loadAd call finds no view and does nothing.
            adView = null;
        }

        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }

        activityRef.clear();
    }

    @Override
    public String getNetworkName() {
        return "Facebook";
    }

    public String getLogTag() {
        return "Banner_" + getNetworkName();
    }

    // Provide listeners so we can respond to various Facebook Audience Network lifecycle events
    private AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.d(getLogTag() + " - onError. " + adError.getErrorMessage() + " : code -> " + adError.getErrorCode());
            // Success and failure both reach the backoff strategy, which sets when canSendRequest
            // next allows a request.
            backoffStrategy.requestFailed();
            callback.onAdFailed(getNetworkName());
            adAvailable = false;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.d(getLogTag() + " - onAdLoaded");
            adAvailable = true;
            backoffStrategy.requestSucceeded();
            callback.onAdLoaded(getNetworkName());
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.d(getLogTag() + " - onAdClicked");
            // Apart from load results, clicks are the only event passed on to the callback.
            callback.onAdClicked(getNetworkName());
        }
    };
}
