/*
 * Checks the main screen's tabs on phone and television devices, the permission request it makes
 * at start, and that coming back to the Play tab schedules its timed GIF screen again. start()
 * fetches the config before it builds MainActivity, then idles the main looper once so that work
 * posted during creation has run before the tabs are read.
 */
package com.priratix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.priratix.TestUtil;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends TestUtil {

    private MainActivity start() throws Exception {
        fetchConfig();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads each tab's text in order. String.valueOf turns a tab with no text into "null" instead
     * of throwing.
     */
    private static List<String> tabTitles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    @Test
    public void phoneShowsFiveTabsAndAsksPermissions() throws Exception {
        MainActivity activity = start();
        assertEquals(Arrays.asList("Play", "New Tasks", "Share & Earn", "My Tasks", "Account"), tabTitles(activity));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only membership is checked, so other permissions may be requested in the same call, as
        // long as it uses request code 0x1111.
        assertEquals(0x1111, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void televisionShowsWatchTab() throws Exception {
        // With the leanback feature switched on before start, the activity builds its television
        // tabs, where Watch takes the second place that New Tasks has on a phone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        MainActivity activity = start();
        assertEquals(Arrays.asList("Play", "Watch", "Share & Earn", "My Tasks", "Account"), tabTitles(activity));
    }

    @Test
    public void returningToPlayTabRestartsGifAutoStart() throws Exception {
        login();
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Leaving the Play tab cancels its auto-start; entering it again schedules a new one.
        tabs.getTabAt(1).select();
        // Each idleFor moves the main looper's clock on by 31 seconds and runs whatever was posted
        // to fire within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        List<String> started = new ArrayList<>();
        // This drains the whole queue of started intents. Intents without a component are recorded
        // by their action, so the assertion message lists everything that started if the GIF
        // screen is missing.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        assertTrue(started.toString(), started.contains(TrendingGIFsActivity.class.getName()));
    }
}
