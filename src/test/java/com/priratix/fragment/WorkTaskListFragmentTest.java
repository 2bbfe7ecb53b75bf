/*
 * Robolectric tests of the work-task list on the main screen's second pager page, plus the
 * broadcast registration of WorkTasksFragment. Before each test, the LocationProvider singleton is
 * cleared so that it binds to the current test's app. The location test grants permissions,
 * enables GPS, opens the tab, waits for all four tasks, then refreshes with a simulated fix and
 * checks distance filtering, ordering, row texts and the tap. Other tests cover the offline
 * refresh and the removal of the fragment's receiver from LocalBroadcastManager when the activity
 * is destroyed.
 */
package com.priratix.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priratix.TestUtil;
import com.priratix.activity.MainActivity;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.model.WorkTask;
import com.priratix.rewardabletv.R;
import com.priratix.util.LocationProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import eu.erikw.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkTaskListFragmentTest extends TestUtil {

    /**
     * Runs before every test, so no test gets the LocationManager left over from an earlier one.
     */
    @Before
    public void newLocationProvider() {
        // LocationProvider keeps the LocationManager of the first app that used it.
        ReflectionHelpers.setStaticField(LocationProvider.class, "instance", null);
    }

    @Test
    public void pullToRefreshListsTasksNearTheLocation() throws Exception {
        ShadowLocationManager locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Permissions and the GPS provider are set before the activity exists, so its first
        // location request finds both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fetchConfig();
        login();
        MainActivity activity = openWorkTab();
        final PullToRefreshListView list = taskList(activity);
        // Without a location yet, the start loads every work task.
        idleUntil("all work tasks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // The refresh starts first, and the simulated fix arrives while it is running.
        list.performRefresh();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        locationManager.simulateLocation(here);
        idleUntil("refresh", () -> !list.isRefreshing());

        // New York is out of reach; the nearest task comes first.
        ListAdapter adapter = list.getAdapter();
        // Three of the four tasks remain near San Francisco.
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("FRESH FARMS", ((TextView) row.findViewById(R.id.main_label)).getText().toString());
        assertEquals("1200 Market St, San Francisco, CA 94102", ((TextView) row.findViewById(R.id.address_label)).getText().toString());
        // The distance shown is measured from the simulated fix to the first task, to one decimal
        // in miles.
        assertEquals("0.3 mi away", ((TextView) row.findViewById(R.id.detail_label)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskOverviewActivity.class.getName(), next.getComponent().getClassName());
        // The overview screen gets the tapped task's Parse id.
        assertEquals(((WorkTask) adapter.getItem(0)).getParseId(), next.getStringExtra("EXTRA_TASK_ID"));
    }

    @Test
    public void pullToRefreshOfflineShowsConnectionError() throws Exception {
        // No sign-in is done here. Only the offline refresh path is checked.
        fetchConfig();
        MainActivity activity = openWorkTab();
        PullToRefreshListView list = taskList(activity);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        list.performRefresh();

        // Without a network, the refresh ends at once.
        assertFalse(list.isRefreshing());
        assertEquals(activity.getString(R.string.connection_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void closedWorkTabNoLongerReceivesBroadcasts() throws Exception {
        fetchConfig();
        // setup runs create through resume, which registers the fragment's receiver.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BroadcastReceiver receiver = null;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkTasksFragment) {
                // Reads the fragment's private receiver so it can be looked up in the manager's
                // private receiver map.
                receiver = ReflectionHelpers.getField(fragment, "updateReceiver");
            }
        }
        Map<BroadcastReceiver, ?> registered = ReflectionHelpers.getField(
                LocalBroadcastManager.getInstance(controller.get()), "mReceivers");
        // The same map object is checked again after teardown, so it shows the receiver's removal
        // live.
        assertTrue(registered.containsKey(receiver));

        controller.pause().stop().destroy();
        // Destroying the activity must unregister the receiver, or broadcasts would reach a closed
        // tab.
        assertFalse(registered.containsKey(receiver));
    }

    /**
     * Moves the pager to page 1 and waits until the fragment tagged WorkTaskListFragment is
     * attached.
     */
    private static MainActivity openWorkTab() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idleUntil("work list", () -> activity.getSupportFragmentManager().findFragmentByTag("WorkTaskListFragment") != null);
        return activity;
    }

    /**
     * Throws a NullPointerException if openWorkTab has not attached the tagged fragment.
     */
    private static PullToRefreshListView taskList(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("WorkTaskListFragment").getView()
                .findViewById(R.id.base_tasks_task_list);
    }
}
