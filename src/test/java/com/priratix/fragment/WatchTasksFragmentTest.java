/*
 * Robolectric tests of the Watch tab as it behaves on a TV. openWatchTab switches the UI mode to
 * television, signs in, builds MainActivity, and waits for the WatchTasksFragment list to fill.
 * tap finds a row by its offerwall name, clicks it, and returns the started intent, or null when
 * nothing started. The tests check the row count and title, which screen each row opens, and the
 * connection error shown when the device is offline.
 */
package com.priratix.fragment;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.priratix.TestUtil;
import com.priratix.activity.MainActivity;
import com.priratix.activity.TrendingGIFsActivity;
import com.priratix.activity.YouTubeVideoActivity;
import com.priratix.model.WatchTask;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.erikw.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WatchTasksFragmentTest extends TestUtil {

    private MainActivity activity;
    private PullToRefreshListView list;

    /** A signed-in TV: the main screen's Watch tab, once its tasks are listed. */
    private void openWatchTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set before config, sign-in and the activity build, so everything they do sees a TV.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        fetchConfig();
        login();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WatchTasksFragment) {
                list = (PullToRefreshListView) fragment.getView().findViewById(R.id.base_tasks_task_list);
            }
        }
        // The adapter is null until the first load, so it is checked before counting.
        idleUntil("watch tasks", () -> list.getAdapter() != null && list.getCount() > 0);
        // The first start asks for permissions.
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /**
     * Calling equals on the argument lets rows with a null offerwall name be skipped without
     * error. An AssertionError is thrown if no row has the name.
     */
    private Intent tap(String offerwallName) {
        for (int i = 0; i < list.getCount(); i++) {
            if (offerwallName.equals(((WatchTask) list.getItemAtPosition(i)).getOfferwallName())) {
                list.performItemClick(null, i, i);
                // Runs posted main-looper work, so a start queued by the click is recorded.
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + offerwallName);
    }

    @Test
    public void watchTasksListedAndRowsOpenTheirScreens() throws Exception {
        openWatchTab();
        // The Watch list holds exactly three rows.
        assertEquals(3, list.getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.main_label);
        assertEquals("TRENDING VIDEOS", title.getText().toString());

        Intent videos = tap("watch_trending_videos");
        assertEquals(YouTubeVideoActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("watch_trending_videos", videos.getStringExtra("com.priratix.EXTRA_OFFERWALL_NAME"));
        Intent gifs = tap("watch_gifs_gone_viral");
        assertEquals(TrendingGIFsActivity.class.getName(), gifs.getComponent().getClassName());
    }

    @Test
    public void offlineTapShowsConnectionError() throws Exception {
        openWatchTab();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Offline, the tap starts nothing and shows the connection error instead.
        assertNull(tap("watch_trending_videos"));
        assertEquals(activity.getString(R.string.connection_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
