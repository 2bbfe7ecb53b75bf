/*
 * Plays one ad by walking a list of networks that initialize builds in a fixed order, each with a
 * NetworkCallback tagged by its list index. start tells the listener and calls playFrom(0), which
 * shows the first network that reports an ad ready and stores its index in current. Every
 * network's events are logged, but only events whose index equals current reach the listener:
 * started, completed, or failed, which resumes the search at the next index. release and destroy
 * reset current, so events that arrive later are ignored.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.widget.LinearLayout;

import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.callback.AdEventListener;
import com.priratix.offerwall.interstitial.AmazonInterstitialWrapper;
import com.priratix.offerwall.interstitial.HyprMediateInterstitialWrapper;
import com.priratix.offerwall.interstitial.MillennialMediaInterstitialWrapper;
import com.priratix.telemetry.AdNetworkMetrics;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one ad from an ordered list of networks. start() shows the first network with an ad ready
 * and, when that one fails, goes on down the list. The listener hears onAdRequested, then
 * onContentStarted and onContentFinished(network, success).
 */
public class AdWaterfall {

    /** Video networks only. */
    public enum AdPosition { Preroll }

    /** Video networks, then the static interstitials. */
    public enum WaterfallType { PostTaskWithStaticAds }

    /**
     * Held weakly so the waterfall does not keep the activity alive; it is read only in
     * initialize.
     */
    private final WeakReference<Activity> activityRef;
    /** Host for YuMe's inline player; without it YuMe plays in YuMeAdActivity. */
    private final LinearLayout adLayout;
    private AdEventListener listener;
    private final String placement;
    /**
     * Only the WaterfallType constructor can set this true; the AdPosition constructor always
     * passes false.
     */
    private final boolean withStaticAds;
    /**
     * List order is the priority order, and a network's position must equal the index its callback
     * captured.
     */
    private final List<AdNetwork> networks = new ArrayList<>();
    /** Index of the network showing an ad, -1 when none is. */
    private int current = -1;

    public AdWaterfall(Activity activity, LinearLayout adLayout, AdEventListener listener,
                       String placement, AdPosition position) {
        this(activity, adLayout, listener, placement, false);
    }

    public AdWaterfall(Activity activity, LinearLayout adLayout, AdEventListener listener,
                       String placement, WaterfallType type) {
        this(activity, adLayout, listener, placement, type == WaterfallType.PostTaskWithStaticAds);
    }

    private AdWaterfall(Activity activity, LinearLayout adLayout, AdEventListener listener,
                        String placement, boolean withStaticAds) {
        this.activityRef = new WeakReference<>(activity);
        this.adLayout = adLayout;
        this.listener = listener;
        this.placement = placement;
        this.withStaticAds = withStaticAds;
    }

    /**
     * Builds the networks in waterfall order and inits them, which starts their first loads.
     */
    public void initialize() {
        Logger.d("AdWaterfall - initialize " + placement);
        Activity activity = activityRef.get();

        // Each callback() runs just before its add, so it captures the index that network is about
        // to take. With AerServ supported, Google IMA gets 0, AerServ 4 and YuMe 7; without it,
        // AdColony moves from 5 to 4 and YuMe from 7 to 6.
        networks.add(new GoogleImaPlayerWrapper(activity, new BackoffStrategy(), callback()));
        networks.add(new JWPlayerWrapper(activity, new BackoffStrategy(), callback()));
        networks.add(new SpotXWrapper(activity, new BackoffStrategy(), callback()));
        networks.add(new TremorVideoWrapper(activity, new BackoffStrategy(), callback()));
        // The AerServ wrapper and its callback are created only on a supported SDK, so a skipped
        // AerServ uses no index.
        if (AerServWrapper.isSupportedSdk()) {
            networks.add(new AerServWrapper(activity, new BackoffStrategy(), callback()));
        }
        networks.add(new AdColonyWrapper(activity, new BackoffStrategy(), callback()));
        networks.add(new InMobiVideoWrapper(activity, new BackoffStrategy(), callback()));
        // YuMe comes from its class's shared instance rather than a constructor, but callback()
        // still runs before the add, so its index matches its list slot.
        YuMeWrapper.createInstance(activity, new BackoffStrategy(), callback());
        YuMeWrapper yume = YuMeWrapper.getInstance();
        if (adLayout != null) {
            yume.addAdViews(adLayout);
        }
        networks.add(yume);
        // The three interstitials sit after every video network, so they are reached only when no
        // video network ahead of them is ready.
        if (withStaticAds) {
            networks.add(new AmazonInterstitialWrapper(activity, new BackoffStrategy(), callback()));
            networks.add(new MillennialMediaInterstitialWrapper(activity, new BackoffStrategy(), callback()));
            networks.add(new HyprMediateInterstitialWrapper(activity, new BackoffStrategy(), callback()));
        }

        for (AdNetwork network : networks) {
            network.init();
        }
    }

    /**
     * A callback bound to the network about to be added, so that only the showing network's
     * events decide the outcome.
     */
    private NetworkCallback callback() {
        // The result is correct only when called right before the matching networks.add; a call
        // after the add would bind the following index.
        return new NetworkCallback(networks.size());
    }

    public void start() {
        Logger.d("AdWaterfall - start " + placement);
        // The listener hears onAdRequested before any network is polled, even when none turns out
        // to be ready.
        listener.onAdRequested();
        // With no failed network yet, finding nothing ready at start reports
        // onContentFinished(null, false).
        playFrom(0, null);
    }

    /**
     * Shows the first network from index on with an ad ready; with none, the content is finished
     * unsuccessfully for the last network that failed.
     */
    private void playFrom(int index, String failedNetwork) {
        // Cleared first, so that during the search, and after a search that finds nothing, the
        // network that just failed no longer matches current.
        current = -1;
        for (int i = index; i < networks.size(); i++) {
            AdNetwork network = networks.get(i);
            // A false answer may start a load, so each network from index up to the chosen one is
            // polled once per pass.
            if (network.isAdAvailable()) {
                Logger.d("AdWaterfall - show " + network.getName());
                current = i;
                // The outcome arrives later through this network's callback; playFrom returns
                // without waiting.
                network.show();
                return;
            }
        }
        Logger.d("AdWaterfall - no network has an ad");
        // Example: only index 2 is ready at start, and it then fails. playFrom(3, its name) finds
        // nothing from 3 on and reports that network as failed, without going back to 0 through 2.
        listener.onContentFinished(failedNetwork, false);
    }

    public void resume() {
        for (AdNetwork network : networks) {
            network.resume();
        }
    }

    public void release() {
        // Reset before teardown, so any callback arriving afterwards has index != current and
        // never reaches the listener.
        current = -1;
        for (AdNetwork network : networks) {
            // For each network, release (onPause by default) runs before destroy. The list is then
            // emptied, so a later start finds nothing and reports onContentFinished(null, false).
            network.release();
            network.destroy();
        }
        networks.clear();
    }

    /**
     * Releases the networks and drops the listener.
     */
    public void destroy() {
        release();
        listener = null;
    }

    /**
     * Every event is logged, most are also counted in AdNetworkMetrics as network/event, and only
     * the network at current drives the listener.
     */
    private class NetworkCallback implements PlayInterstitialAdCallback {
        private final int index;

        NetworkCallback(int index) {
            this.index = index;
        }

        private void log(String network, String event) {
            Logger.d("AdWaterfall - " + network + " " + event);
            // Counted under the bare network name, so keys look like network/completed, with no
            // Banner_ prefix as in BannerAdView.
            AdNetworkMetrics.Instance().count(network, event);
        }

        @Override
        public void onAdRequested(String network) {
            log(network, "requested");
        }

        @Override
        public void onAdRequestSkipped(String network) {
            log(network, "skipped");
        }

        @Override
        public void onAdLoaded(String network) {
            log(network, "loaded");
        }

        @Override
        public void onAdLoadFailed(String network) {
            log(network, "loadFailed");
        }

        @Override
        public void onAdStarted(String network) {
            log(network, "started");
            if (index == current) {
                listener.onContentStarted(network);
            }
        }

        @Override
        public void onAdProgress(String network, int percent) {
            // Progress is only logged; it is neither counted nor forwarded.
            Logger.d("AdWaterfall - " + network + " progress " + percent);
        }

        @Override
        public void onAdCompleted(String network) {
            log(network, "completed");
            if (index == current) {
                // Cleared before notifying, so a repeated completion or a later failure from the
                // same network is ignored.
                current = -1;
                listener.onContentFinished(network, true);
            }
        }

        @Override
        public void onAdFailure(String network) {
            log(network, "failed");
            if (index == current) {
                // The search resumes after the failing network only. Its name is passed along so
                // that, if nothing further is ready, the listener learns which network failed
                // last.
                playFrom(index + 1, network);
            }
        }
    }
}
