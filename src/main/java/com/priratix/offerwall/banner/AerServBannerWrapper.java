package com.priratix.offerwall.banner;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.priratix.ads.BannerAdCallback;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.util.AdLogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

// Wrapper for AerServ Banner
public class AerServBannerWrapper extends BannerWrapperBase implements BannerWrapper {

    // The banner instance
    private AerServBanner banner;

    // AerServ configuration
    private AerServConfig config;

    // Container that holds the banner view
    private RelativeLayout container;

    // Name reported for this network, depends on the tier
    private String networkName = "AerServ";

    // Weak ref to the UI context
    private WeakReference<Activity> activityRef;

    // Top-level UI container
    private LinearLayout layout;

    // Throttling strategy for ad requests
    private BackoffStrategyInterface backoffStrategy;

    // Placement ID from the strings.xml value
    private String placementId;

    // Callback for lifecycle events
    private BannerAdCallback callback;

    // The current tier of the ad (Tier1 or Tier2)
    public enum BannerTier {Tier1, Tier2};

    //
    // Private constructor. Do not use.
    //
    private AerServBannerWrapper() {
        super();
    }

    //
    // Constructor. Provide an activity reference, the reference to the top level banner
    // layout where the ad should be placed, the backoff strategy to use for the ads, the
    // callback to receive ad lifecycle events from the network, and the banner tier.
    //
    public AerServBannerWrapper(Activity context, LinearLayout layout,
                                BackoffStrategyInterface backoffStrategy,
                                BannerAdCallback callback, BannerTier tier) {

        super();
        // getLogTag() runs before networkName is reassigned, so this line always logs
        // "Banner_AerServ", even for Tier2.
        Logger.d(getLogTag() + " - create AerservBannerWrapper");

        this.layout = layout;
        this.activityRef = new WeakReference<>(context);
        // displayMetrics is not declared in this class, so it is inherited from BannerWrapperBase.
        // The same holds for layoutParams used in showAd().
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

        // Set the placement ID and network name according to the tier

        if (tier == BannerTier.Tier2) {
            // Tier2 uses its own placement and reports itself as "AerServBannerTier2", so
            // callbacks and log tags keep the two tiers apart. Any other tier, including null,
            // gets the Tier1 values.
            this.placementId = context.getString(R.string.aerserv_banner_2_PLC);
            this.networkName = "AerServBannerTier2";
        } else {
            this.placementId = context.getString(R.string.aerserv_banner_PLC);
            this.networkName = "AerServ";
        }

        // The banner view is created once per instance, here rather than in init(). destroy() sets
        // it to null, so an instance cannot be initialized again after destroy().
        this.banner = new AerServBanner(context);
    }

    //
    // Initialize this instance for loading and showing ads.
    //
    @Override
    public void init() {
        Logger.d(getLogTag() + " - init");

        // The backoff strategy is initialized before isAdAvailable() starts consulting it.
        backoffStrategy.init();

        this.container = createBannerContainer(activityRef.get());
        this.container.addView(banner);

        // The config is built once per init() and reused by every showAd().
        config = new AerServConfig(activityRef.get(), placementId).setEventListener(eventListener);
    }

    //
    // Check if we can launch another ad request, and return
    // true to signal that so long as we can send a request.
    //
    @Override
    public boolean isAdAvailable() {
        // This network has no separate load step. "Available" only means the backoff strategy
        // would allow a request; the banner is configured and shown in showAd().
        Boolean canSendRequest = backoffStrategy.canSendRequest();
        Logger.d(getLogTag() + " - isAdAvailable: " + canSendRequest);
        return canSendRequest;
    }

    //
    // Show the banner, adding its container to the parent
    // layout if it is not attached yet
    //
    @Override
    public void showAd() {
        Logger.d(getLogTag() + " - showAd");
        // Every show is reported as a request.
        callback.onAdRequested(getNetworkName());

        if (container.getParent() == null) {
            // The container is attached once, with the inherited layout params. Later shows reuse
            // it.
            layout.addView(container, layoutParams);
        }

        banner.configure(config).show();
    }

    //
    // Clean up this banner instance.
    //
    @Override
    public void destroy() {
        Logger.d(getLogTag() + " - destroy");

        if (banner != null) {
            banner.pause();
            banner.kill();
            // Setting the field to null makes a repeated destroy() skip this block.
            banner = null;
        }

        if(backoffStrategy != null) {
            backoffStrategy.destroy();
        }

        // After clear(), activityRef.get() returns null, so init() cannot build a container or
        // config again.
        activityRef.clear();
    }

    //
    // Network name of AerServ
    //
    @Override
    public String getNetworkName() {
        return this.networkName;
    }

    //
    // Log tag for this network
    //
    public String getLogTag() {
        return "Banner_" + getNetworkName();
    }

    //
    // Event listener that logs ad events and reports loads and failures
    //
    private AerServEventListener eventListener = new AerServEventListener() {
        @Override
        public void onAerServEvent(AerServEvent event, List<Object> args) {
            String msg = "onAerServEvent " + event;
            Logger.d(getLogTag() + " - " + msg + " -> " + AdLogUtils.formatArgs(args));

            switch(event) {
                case AD_LOADED:
                    if(args != null)
                        Logger.d(getLogTag() + " - Ad Loaded, args: " + args.toString());
                    backoffStrategy.requestSucceeded();
                    callback.onAdLoaded(getNetworkName());
                    break;

                case AD_FAILED:
                    if(args != null)
                        Logger.d(getLogTag() + " - Ad Failed, args: " + args.toString());
                    backoffStrategy.requestFailed();
                    callback.onAdFailed(getNetworkName());
                    break;
            }
        }
    };
}
