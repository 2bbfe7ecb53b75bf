/*
 * Shows Amazon banners inside a caller-supplied LinearLayout, throttled by a backoff strategy and
 * reported to a BannerAdCallback. The constructor registers the app key from resources. init
 * resets the backoff strategy and both flags, places a new AdLayout in a container from
 * BannerWrapperBase, and starts a load using the targeting options kept in adRequest.
 * isAdAvailable starts a load whenever no ad is ready. showAd attaches the container on first use
 * and marks the ad as used. The listener sets adAvailable and clears adLoading when a load ends.
 * init must run before showAd, which uses the container init creates.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.priratix.ads.BannerAdCallback;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

public class AmazonBannerWrapper extends BannerWrapperBase implements BannerWrapper {

    private AdLayout adView;
    private WeakReference<Activity> activityRef;
    private LinearLayout layout;
    private RelativeLayout container;
    private BackoffStrategyInterface backoffStrategy;
    private BannerAdCallback callback;
    private boolean adAvailable;
    private boolean adLoading;

    /**
     * Built once per init and passed to every loadAd call on the current adView.
     */
    AdTargetingOptions adRequest;

    public AmazonBannerWrapper(Activity context, LinearLayout layout, BackoffStrategyInterface backoffStrategy, BannerAdCallback callback) {
        super();
        Logger.d(getLogTag() + " - create AmazonBannerWrapper");

        this.layout = layout;
        this.activityRef = new WeakReference<>(context);
        // displayMetrics is not declared in this class, so it comes from BannerWrapperBase, which
        // also supplies createBannerContainer.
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

        AdRegistration.b(false);
        AdRegistration.a(false);

        // The key comes from resources. An IllegalArgumentException from setAppKey is logged and not
        // rethrown, so the constructor still completes.
        try {
            AdRegistration.setAppKey(context.getString(R.string.amazon_mobile_ads_key));
        } catch (IllegalArgumentException ex) {
            Logger.e(getLogTag() + " - IllegalArgumentException thrown: " + ex.toString());
        }
    }

    @Override
    public void init() {
        Logger.d(getLogTag() + " - init");

        backoffStrategy.init();

        // Both flags are cleared before loadAd at the end of init, so a request pending from an
        // earlier init cannot block the new one.
        adAvailable = false;
        adLoading = false;

        adView = new AdLayout(activityRef.get(), AdSize.a);
        adView.setListener(adListener);
        adView.u();

        container = createBannerContainer(activityRef.get());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // MATCH_PARENT makes the AdLayout fill whatever size the base container gives it.
        container.addView(adView, params);

        adRequest = new AdTargetingOptions().a(true);
        loadAd();
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getLogTag() + " - isAdAvailable: " + adAvailable);
        // Polling doubles as the retry path. Each call without a ready ad tries loadAd, which the
        // pending flag or the backoff strategy may turn into a no-op.
        if (!adAvailable) {
            loadAd();
        }
        return adAvailable;
    }

    @Override
    public void showAd() {
        Logger.d(getLogTag() + " - showAd");

        // The container is attached once, and the two further adView calls run only on that first
        // attachment, not on later shows.
        if (container.getParent() == null) {
            layout.addView(container);
            adView.s();
            adView.t();
        }

        // Reset the status to determine if ad is available to avoid
        // reusing the ad
        adAvailable = false;
    }

    @Override
    public void destroy() {
        Logger.d(getLogTag() + " - destroy");
        // Only the AdLayout is released here, and only if init has run.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public String getNetworkName() {
        return "Amazon";
    }

    public String getLogTag() {
        return "Banner_" + getNetworkName();
    }

    private void loadAd() {
        if (adView != null) {
            if (!adLoading) {
                // A request needs init to have built adView, no earlier request pending, and the
                // backoff strategy's consent.
                if (backoffStrategy.canSendRequest()) {
                    Logger.d(getLogTag() + " - load new banner ad");
                    // adLoading stays true until onAdLoaded or onAdFailedToLoad clears it, so
                    // polls in between only log.
                    adLoading = true;
                    callback.onAdRequested(getNetworkName());
                    adView.loadAd(adRequest);
                } else {
                    Logger.d(getLogTag() + " - Skip attempt to request ad");
                }
            } else {
                Logger.d(getLogTag() + " - ad already loading");
            }
        }
    }

    /**
     * Only onAdLoaded and onAdFailedToLoad change state. The others only log.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            Logger.d(getLogTag() + " - onAdLoaded");
            adAvailable = true;
            adLoading = false;
            // Each result reaches the backoff strategy before the callback, so the strategy is
            // already updated when the callback runs.
            backoffStrategy.requestSucceeded();
            callback.onAdLoaded(getNetworkName());
        }

        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError adError) {
            Logger.d(getLogTag() + " - onAdFailedToLoad: " + adError.getMessage());
            adAvailable = false;
            adLoading = false;
            backoffStrategy.requestFailed();
            callback.onAdFailed(getNetworkName());
        }

        @Override
        public void onAdExpanded(final Ad ad) {
            Logger.d(getLogTag() + " - onAdExpanded");
        }

        @Override
        public void onAdCollapsed(final Ad ad) {
            Logger.d(getLogTag() + " - onAdCollapsed");
        }

        @Override
        public void onAdDismissed(final Ad ad) {
            Logger.d(getLogTag() + " - onAdDismissed");
        }
    };
}
