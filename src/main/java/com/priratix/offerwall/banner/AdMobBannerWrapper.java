/*
 * Shows Google AdMob banners inside a caller-supplied LinearLayout, with requests throttled by a
 * backoff strategy and results reported to a BannerAdCallback. init builds a fresh AdView inside a
 * 320x50 dp RelativeLayout slot and starts a load. isAdAvailable answers the caller and, while
 * nothing is ready, starts another load. showAd attaches the slot and marks the loaded ad as used.
 * Only the AdListener clears adLoading and sets adAvailable, reporting each result to the backoff
 * strategy and the callback. init must run before showAd, which uses the slot init creates.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.priratix.ads.BannerAdCallback;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;

import java.lang.ref.WeakReference;

public class AdMobBannerWrapper implements BannerWrapper {

    private AdView adView;
    private WeakReference<Activity> activityRef;
    private LinearLayout layout;
    private RelativeLayout containerLayout;
    private LinearLayout.LayoutParams layoutParams;
    private DisplayMetrics displayMetrics;
    private BackoffStrategyInterface backoffStrategy;
    private BannerAdCallback callback;
    /**
     * True only from onAdLoaded until the next showAd or failed load, so one loaded banner counts
     * as available once.
     */
    private boolean adAvailable;
    /**
     * Set when a request is sent and cleared by either load callback, so at most one request is
     * pending per AdView.
     */
    private boolean adLoading;
    private String placementId;

    /**
     * The null checks run after the fields are assigned, so a null argument still ends
     * construction with IllegalArgumentException.
     */
    public AdMobBannerWrapper(Activity context, LinearLayout layout, BackoffStrategyInterface backoffStrategy, BannerAdCallback callback) {
        super();
        Logger.d(getLogTag() + " - create AdMobBannerWrapper");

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

        this.placementId = context.getString(R.string.admob_banner_placement_id);
    }

    @Override
    public void init() {
        Logger.d(getLogTag() + " - Init");
        // A banner from an earlier init is destroyed and its slot taken off the layout.
        if (adView != null) {
            adView.destroy();
            layout.removeView(containerLayout);
        }
        adView = new AdView(activityRef.get());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(placementId);
        adView.setAdListener(adListener);
        containerLayout = createContainer();
        containerLayout.addView(adView);
        // The flags are reset after the new view is built, so a request left pending on the
        // destroyed view cannot block loadAd below.
        adAvailable = false;
        adLoading = false;
        loadAd();
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getLogTag() + " - isAdAvailable: " + adAvailable);
        if (!adAvailable) {
            // The caller gets the current flag without waiting for the load. For example, the
            // first poll after showAd returns false and starts the next request.
            loadAd();
        }
        return adAvailable;
    }

    @Override
    public void showAd() {
        Logger.d(getLogTag() + " - show banner");
        // The slot is attached only on the first show after init, because adding a view that
        // already has a parent throws IllegalStateException.
        if (containerLayout.getParent() == null) {
            layout.addView(containerLayout);
        }

        // Reset the status to determine if ad is available to avoid
        // reusing the ad
        adAvailable = false;
    }

    @Override
    public void destroy() {
        Logger.d(getLogTag() + " - destroy");
        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }
        if (adView != null) {
            adView.destroy();
            layout.removeView(containerLayout);
        }
    }

    @Override
    public String getNetworkName() {
        return "AdMob";
    }

    public String getLogTag() {
        return "Banner_" + getNetworkName();
    }

    private RelativeLayout createContainer() {
        // applyDimension multiplies dp by screen density, and the casts truncate. At density 2.0
        // the slot is 640x100 px with a 20 px top margin.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, displayMetrics);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);

        layoutParams = new LinearLayout.LayoutParams((int)width, (int) height);

        layoutParams.setMargins(0, margin, 0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        RelativeLayout layout = new RelativeLayout(activityRef.get());
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    private void loadAd() {
        if (adView != null) {
            // A request needs init to have built adView, no request pending, and the backoff
            // strategy's consent; otherwise the call only logs.
            if (!adLoading) {
                if (backoffStrategy.canSendRequest()) {
                    Logger.d(getLogTag() + " - load new banner ad");
                    // The flag is set before loadAd so repeated polls during the request are
                    // skipped, and onAdRequested is reported before the SDK can answer.
                    adLoading = true;
                    callback.onAdRequested(getNetworkName());
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                } else {
                    Logger.d(getLogTag() + " - Skip attempt to request ad");
                }
            } else {
                Logger.d(getLogTag() + " - ad already loading");
            }
        }
    }

    // Provide listeners so we can respond to various Google AdMob lifecycle events
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Logger.d(getNetworkName() + " - onAdLoaded");
            adLoading = false;
            adAvailable = true;
            // Both outcomes reach the backoff strategy, which decides when canSendRequest next
            // allows a request.
            backoffStrategy.requestSucceeded();
            callback.onAdLoaded(getNetworkName());
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Logger.d(getNetworkName() + " - onAdFailedToLoad");
            adLoading = false;
            adAvailable = false;
            backoffStrategy.requestFailed();
            callback.onAdFailed(getNetworkName());
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Logger.d(getNetworkName() + " - onAdOpened");
            // The opened event is what this wrapper reports to the callback as a click.
            callback.onAdClicked(getNetworkName());
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Logger.d(getNetworkName() + " - onAdClosed");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Logger.d(getNetworkName() + " - onAdLeftApplication");
        }

    };
}
