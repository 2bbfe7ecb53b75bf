package com.priratix.offerwall;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.os.Looper;

import com.priratix.TestUtil;
import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.callback.AdEventListener;
import com.priratix.offerwall.interstitial.HyprMediateInterstitialWrapper;
import com.priratix.offerwall.video.AdWaterfall;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.AdNetworkMetrics;
import com.priratix.throttling.BackoffStrategy;
import com.priratix.callback.ResultCallback;
import com.priratix.util.VastTagBuilder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AdWaterfallTest extends TestUtil {

    private final List<String> events = new ArrayList<>();
    private AdWaterfall waterfall;
    /** Start the next ad as soon as one finishes, as the Trending GIFs screen goes from Ad1 to Ad2. */
    private boolean startAgain;

    private final AdEventListener listener = new AdEventListener() {
        @Override
        public void onContentStarted(String contentName) {
            events.add("started " + contentName);
        }

        @Override
        public void onAdRequested() {
            events.add("requested");
        }

        @Override
        public void onContentFinished(String contentName, Boolean success) {
            events.add("finished " + contentName + " " + success);
            if (startAgain) {
                startAgain = false;
                waterfall.start();
            }
        }
    };

    @After
    public void releaseWaterfall() {
        if (waterfall != null) {
            waterfall.destroy();
        }
    }

    /** The app's ad telemetry, stored as TrendingGIFsActivity stores it. */
    private static int metric(String key) {
        AdNetworkMetrics.Instance().storeMetrics(null);
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("ad_network_metrics", Context.MODE_PRIVATE).getInt(key, 0);
    }

    private void play() throws Exception {
        waterfall.start();
        idleUntil("content finished", () -> events.size() > 0 && events.get(events.size() - 1).startsWith("finished"));
    }

    @Test
    public void playsFirstNetworkWithFill() throws Exception {
        // On the Trending GIFs screen the IMA player (first in the waterfall) has its container
        // and, with the config's VAST providers, loads an ad; the ad is reported by its provider.
        fetchConfig();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.activity_ttg);
        waterfall = new AdWaterfall(host, null, listener, "toptrendinggifs", AdWaterfall.AdPosition.Preroll);
        waterfall.initialize();
        idleUntil("IMA ad loaded", () -> metric("BrightRoll/loaded") > 0);

        play();
        assertEquals(Arrays.asList("requested", "started BrightRoll", "finished BrightRoll true"), events);
    }

    @Test
    public void networksWithoutFillArePassedOver() throws Exception {
        // A host without the video player (the task list's) leaves IMA and JW Player nothing to
        // load into, so they have no fill and the waterfall goes on to SpotX, the next network
        // with one (the later networks have loaded too). An ad started as soon as SpotX's ends
        // passes over SpotX too, whose ad is still on screen, to Tremor.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        waterfall = new AdWaterfall(host, null, listener, "bonusvideoad", AdWaterfall.WaterfallType.PostTaskWithStaticAds);
        waterfall.initialize();
        shadowOf(Looper.getMainLooper()).idle();

        startAgain = true;
        play();
        assertEquals(Arrays.asList("requested", "started SpotX", "finished SpotX true",
                "requested", "started Tremor", "finished Tremor true"), events);
    }

    @Test
    public void screenClosedBeforeLoadsArrive() {
        // The task list's screen is left at once: its waterfall is destroyed before the networks'
        // first loads report back, and their late reports reach released wrappers.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        waterfall = new AdWaterfall(host, null, listener, "bonusvideoad", AdWaterfall.WaterfallType.PostTaskWithStaticAds);
        waterfall.initialize();
        waterfall.destroy();
        waterfall = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resumedWithoutVideoPlayer() {
        // A screen without the video player (the YouTube screen's) resumes its waterfall.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        waterfall = new AdWaterfall(host, null, listener, "youtube", AdWaterfall.AdPosition.Preroll);
        waterfall.initialize();
        waterfall.resume();
    }

    @Test
    public void hyprMXChecksInventoryAgainAfterItsAdPlayed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayInterstitialAdCallback callback = (PlayInterstitialAdCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PlayInterstitialAdCallback.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        HyprMediateInterstitialWrapper hypr = new HyprMediateInterstitialWrapper(host, new BackoffStrategy(), callback);
        hypr.init();
        idleUntil("inventory", hypr::isAdAvailable);
        hypr.show();
        idleUntil("ad played", () -> events.contains("onAdCompleted"));

        // The ad shown is used up: the next poll asks for inventory again.
        assertFalse(hypr.isAdAvailable());
        idleUntil("inventory again", hypr::isAdAvailable);
        assertEquals(Arrays.asList("onAdRequested", "onAdLoaded", "onAdStarted", "onAdCompleted",
                "onAdRequested", "onAdLoaded"), events);
    }

    @Test
    public void vastTagsAreValidAddressesWithTheDeviceUserAgent() throws Exception {
        String agent = "Dalvik/2.1.0 (Linux; U; Android 15; Pixel 8 Build/AP3A.241005.015)";
        System.setProperty("http.agent", agent);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperatorName("Verizon Wireless");
        final AtomicReference<String[]> tags = new AtomicReference<>();
        new VastTagBuilder().buildVastTags(Arrays.asList("BrightRoll", "GenesisMedia", "AerservVAST", "Nexage"), new ResultCallback<String[]>() {
            @Override
            public void onSuccess(String[] result) {
                tags.set(result);
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
        idleUntil("VAST tags", () -> tags.get() != null);
        System.clearProperty("http.agent");
        assertEquals(4, tags.get().length);
        for (String tag : tags.get()) {
            // A valid address (the carrier's name has a space too) whose user agent parameter
            // is the whole agent.
            Uri uri = Uri.parse(new URI(tag).toString());
            assertEquals(tag, agent, uri.getQueryParameter(tag.contains("btrll") ? "br_ua" : "ua"));
        }
    }
}
