package com.priratix.offerwall.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.ad;
import com.amazon.device.ads.ag;
import com.amazon.device.ads.e;
import com.amazon.device.ads.m;
import com.amazon.device.ads.p;
import com.amazon.device.ads.q;
import com.amazon.device.ads.w;
import com.amazon.device.ads.x;
import com.priratix.ads.BannerAdCallback;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

/**
 * Same scheme as the other wrappers. adLoading blocks overlapping requests and adAvailable marks a
 * loaded banner that has not been shown.
 */
public class AmazonBannerWrapper extends BannerWrapperBase implements BannerWrapper {

    private p adView;
    private WeakReference<Activity> activityRef;
    private LinearLayout layout;
    private RelativeLayout container;
    private BackoffStrategyInterface backoffStrategy;
    private BannerAdCallback callback;
    private boolean adAvailable;
    private boolean adLoading;

    ag adRequest;

    public AmazonBannerWrapper(Activity context, LinearLayout layout, BackoffStrategyInterface backoffStrategy, BannerAdCallback callback) {
        super();
        Logger.d(getLogTag() + " - create AmazonBannerWrapper");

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

        x.b(false);
        x.a(false);

        // The key comes from resources. An IllegalArgumentException from x.a is logged and not
        // rethrown, so the constructor still completes.
        try {
            x.a(context.getString(R.string.amazon_mobile_ads_key));
        } catch (IllegalArgumentException ex) {
            Logger.e(getLogTag() + " - IllegalArgumentException thrown: " + ex.toString());
        }
    }

    @Override
    public void init() {
        Logger.d(getLogTag() + " - init");

        backoffStrategy.init();

        // The flags are reset before the view exists so that the first loadAd() below is not
        // blocked.
        adAvailable = false;
        adLoading = false;

        adView = new p(activityRef.get(), ad.a);
        adView.setListener(adListener);
        adView.u();

        container = createBannerContainer(activityRef.get());
        // The ad view fills its container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        container.addView(adView, params);

        // One request object is built per init() and reused by every loadAd().
        adRequest = new ag().a(true);
        loadAd();
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getLogTag() + " - isAdAvailable: " + adAvailable);
        // Polling triggers a load whenever no banner is ready.
        if (!adAvailable) {
            loadAd();
        }
        return adAvailable;
    }

    @Override
    public void showAd() {
        Logger.d(getLogTag() + " - showAd");

        // The container is attached only on the first show, and s() and t() are called only then.
        // Later shows reuse the attached view.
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
        if (adView != null) {
            adView.r();
        }
    }

    @Override
    public String getNetworkName() {
        return "Amazon";
    }

    public String getLogTag() {
        return "Banner_" + getNetworkName();
    }

    /**
     * Gates, in order: init() has created the view, no request is in flight, and the backoff
     * strategy allows one. adLoading is set before the request is sent.
     */
    private void loadAd() {
        if (adView != null) {
            if (!adLoading) {
                if (backoffStrategy.canSendRequest()) {
                    Logger.d(getLogTag() + " - load new banner ad");
                    adLoading = true;
                    callback.onAdRequested(getNetworkName());
                    adView.a(adRequest);
                } else {
                    Logger.d(getLogTag() + " - Skip attempt to request ad");
                }
            } else {
                Logger.d(getLogTag() + " - ad already loading");
            }
        }
    }

    /**
     * Only the two-argument a(...) callbacks change state. The others only log.
     */
    private q adListener = new q() {
        @Override
        public void a(final e ad, final w adProperties) {
            Logger.d(getLogTag() + " - onAdLoaded");
            adAvailable = true;
            // Both load outcomes clear adLoading. Until one arrives, loadAd() sends nothing.
            adLoading = false;
            backoffStrategy.requestSucceeded();
            callback.onAdLoaded(getNetworkName());
        }

        @Override
        public void a(final e ad, final m adError) {
            Logger.d(getLogTag() + " - onAdFailedToLoad: " + adError.b());
            adAvailable = false;
            adLoading = false;
            backoffStrategy.requestFailed();
            callback.onAdFailed(getNetworkName());
        }

        @Override
        public void a(final e ad) {
            Logger.d(getLogTag() + " - onAdExpanded");
        }

        @Override
        public void b(final e ad) {
            Logger.d(getLogTag() + " - onAdCollapsed");
        }

        @Override
        public void c(final e ad) {
            Logger.d(getLogTag() + " - onAdDismissed");
        }
    };
}
