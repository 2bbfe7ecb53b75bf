package com.priratix.offerwall.banner;

import android.app.Activity;
import android.widget.LinearLayout;

import com.priratix.ads.BannerAdCallback;
import com.priratix.telemetry.AdNetworkMetrics;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Banner networks in one host layout. load() inits them in order; each cycle() shows the first
 * one with a banner ready. AerServ answers available whenever its backoff allows, so it comes last.
 */
public class BannerAdView implements BannerAdCallback {

    /** FillView: the banners go into the host layout itself. */
    public enum ScaleMode { FillView }

    private final WeakReference<Activity> activityRef;
    private final LinearLayout layout;
    private final List<BannerWrapper> banners = new ArrayList<>();

    public BannerAdView(Activity activity, LinearLayout layout, ScaleMode scaleMode) {
        this.activityRef = new WeakReference<>(activity);
        this.layout = layout;
    }

    public void load() {
        Logger.d("BannerAdView - load");
        Activity activity = activityRef.get();
        banners.add(new AdMobBannerWrapper(activity, layout, new BackoffStrategy(), this));
        banners.add(new FacebookBannerWrapper(activity, layout, new BackoffStrategy(), this));
        banners.add(new InMobiBannerWrapper(activity, layout, new BackoffStrategy(), this));
        banners.add(new MillennialMediaBannerWrapper(activity, layout, new BackoffStrategy(), this));
        banners.add(new AmazonBannerWrapper(activity, layout, new BackoffStrategy(), this));
        banners.add(new RhythmOneBannerWrapper(activity, layout, new BackoffStrategy(), this));
        banners.add(new AerServBannerWrapper(activity, layout, new BackoffStrategy(), this,
                AerServBannerWrapper.BannerTier.Tier1));

        for (BannerWrapper banner : banners) {
            banner.init();
        }
    }

    public void cycle() {
        for (BannerWrapper banner : banners) {
            if (banner.isAdAvailable()) {
                Logger.d("BannerAdView - show " + banner.getNetworkName());
                // One banner at a time: each wrapper attaches its view again when it shows.
                layout.removeAllViews();
                banner.showAd();
                return;
            }
        }
        Logger.d("BannerAdView - no banner available");
    }

    /**
     * Banners change only on cycle(), so there is nothing running to pause.
     */
    public void pause() {
        Logger.d("BannerAdView - pause");
    }

    public void release() {
        for (BannerWrapper banner : banners) {
            banner.destroy();
        }
        banners.clear();
    }

    private void log(String network, String event) {
        Logger.d("BannerAdView - " + network + " " + event);
        AdNetworkMetrics.Instance().count("Banner_" + network, event);
    }

    @Override
    public void onAdRequested(String network) {
        log(network, "requested");
    }

    @Override
    public void onAdLoaded(String network) {
        log(network, "loaded");
    }

    @Override
    public void onAdFailed(String network) {
        log(network, "failed");
    }

    @Override
    public void onAdClicked(String network) {
        log(network, "clicked");
    }
}
