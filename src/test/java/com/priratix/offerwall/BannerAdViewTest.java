package com.priratix.offerwall;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priratix.TestUtil;
import com.priratix.offerwall.banner.BannerAdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BannerAdViewTest extends TestUtil {

    @Test
    public void cycleShowsLoadedBannersInLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        activity.setContentView(layout);
        BannerAdView banner = new BannerAdView(activity, layout, BannerAdView.ScaleMode.FillView);
        banner.load();
        shadowOf(Looper.getMainLooper()).idle();

        // The first network with a banner loaded (AdMob) is shown in its slot.
        banner.cycle();
        assertEquals(1, layout.getChildCount());
        assertTrue(((ViewGroup) layout.getChildAt(0)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // AdMob's banner is used up and reloading, so the next cycle shows the next network's.
        banner.cycle();
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof com.facebook.ads.AdView);
        banner.release();
    }
}
