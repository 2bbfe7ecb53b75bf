package com.priratix.offerwall;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priratix.TestUtil;
import com.priratix.ads.BannerAdCallback;
import com.priratix.offerwall.banner.AdMobBannerWrapper;
import com.priratix.offerwall.banner.BannerAdView;
import com.priratix.throttling.BackoffStrategy;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BannerAdViewTest extends TestUtil {

    /** Whether the layout holds a banner view of the given SDK, itself or in its slot. */
    private static boolean shows(LinearLayout layout, Class<?> bannerView) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (bannerView.isInstance(child) || child instanceof ViewGroup
                    && ((ViewGroup) child).getChildCount() > 0 && bannerView.isInstance(((ViewGroup) child).getChildAt(0))) {
                return true;
            }
        }
        return false;
    }

    /** A screen whose content is the layout that holds its banners. */
    private static LinearLayout hostLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        activity.setContentView(layout);
        return layout;
    }

    @Test
    public void cycleShowsLoadedBannersInLayout() {
        LinearLayout layout = hostLayout();
        BannerAdView banner = new BannerAdView((Activity) layout.getContext(), layout, BannerAdView.ScaleMode.FillView);
        banner.load();
        shadowOf(Looper.getMainLooper()).idle();

        // The first network with a banner loaded (AdMob) is shown in the layout.
        assertFalse(shows(layout, com.google.android.gms.ads.AdView.class));
        banner.cycle();
        assertTrue(shows(layout, com.google.android.gms.ads.AdView.class));

        // AdMob's banner is used up and reloading, so the next cycle shows the next network's.
        assertFalse(shows(layout, com.facebook.ads.AdView.class));
        banner.cycle();
        assertTrue(shows(layout, com.facebook.ads.AdView.class));
        assertFalse(shows(layout, com.google.android.gms.ads.AdView.class));
        banner.release();
    }

    @Test
    public void releaseTakesBannerOffLayout() {
        // The screen goes away while AdMob's banner is on show.
        LinearLayout layout = hostLayout();
        BannerAdView banner = new BannerAdView((Activity) layout.getContext(), layout, BannerAdView.ScaleMode.FillView);
        banner.load();
        shadowOf(Looper.getMainLooper()).idle();
        banner.cycle();
        assertTrue(shows(layout, com.google.android.gms.ads.AdView.class));

        banner.release();
        assertFalse(shows(layout, com.google.android.gms.ads.AdView.class));
    }

    @Test
    public void adMobInitAgainKeepsOneBannerSlot() {
        LinearLayout layout = hostLayout();
        Activity activity = (Activity) layout.getContext();
        BannerAdCallback callback = (BannerAdCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BannerAdCallback.class}, (proxy, method, args) -> null);
        AdMobBannerWrapper adMob = new AdMobBannerWrapper(activity, layout, new BackoffStrategy(), callback);
        adMob.init();
        shadowOf(Looper.getMainLooper()).idle();
        adMob.showAd();

        // Initialised again, it shows its new banner in place of the first.
        adMob.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adMob.isAdAvailable());
        adMob.showAd();
        assertEquals(1, layout.getChildCount());
    }
}
