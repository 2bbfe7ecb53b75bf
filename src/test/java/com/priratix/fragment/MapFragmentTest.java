/*
 * Tests the map view of the Work tab in MainActivity, with location faked through Robolectric's
 * ShadowLocationManager. Before each test, the LocationProvider singleton is reset, both location
 * permissions are granted, and GPS is turned on. openMap moves the pager to item 1, waits for the
 * task list to hold four tasks, and presses the map toggle. mapOf then waits for the MapView to
 * hand over its GoogleMap. The tests follow the pins from the first load and from an area refresh,
 * the my-location button, and a pin's info window opening TaskOverviewActivity. They also check
 * that a refresh with no network shows the connection error.
 */
package com.priratix.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.priratix.TestUtil;
import com.priratix.activity.MainActivity;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.data.TaskRepository;
import com.priratix.model.WorkTask;
import com.priratix.rewardabletv.R;
import com.priratix.util.LocationProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MapFragmentTest extends TestUtil {

    /**
     * The shadow of the application's LocationManager, set up again before each test so each one
     * feeds its own location.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void locationOn() {
        // LocationProvider keeps the LocationManager of the first app that used it.
        ReflectionHelpers.setStaticField(LocationProvider.class, "instance", null);
        locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Both fine and coarse location are granted, so the permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Enables the GPS provider that simulateLocation feeds in the test below.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void pinsRefreshMyLocationAndInfoWindow() throws Exception {
        // Config and sign-in come first, because openMap builds MainActivity right away.
        fetchConfig();
        login();
        MainActivity activity = openMap();
        GoogleMap map = mapOf(activity);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        // The simulated GPS fix that the camera should centre on.
        locationManager.simulateLocation(here);
        // Every work task loaded at the start has a pin; the camera goes to the user.
        idleUntil("pins", () -> map.getMarkers().size() == 4);
        assertCentre(37.7749, -122.4194, map);

        // The refresh loads the tasks of the visible area around San Francisco only.
        fragmentView(activity).findViewById(R.id.map_refresh_button).performClick();
        // The pin count drops from the 4 of the first load to 3 after the area refresh.
        idleUntil("area pins", () -> map.getMarkers().size() == 3);

        map.a(CameraUpdateFactory.newLatLngZoom(new LatLng(40.775, -73.982), 10));
        // The my-location button must bring the camera back to the simulated fix, wherever the
        // camera was moved just before.
        fragmentView(activity).findViewById(R.id.map_location_button).performClick();
        assertCentre(37.7749, -122.4194, map);

        Marker pin = map.getMarkers().get(0);
        // The first pin's title is a store name, and its snippet joins a task title with an
        // amount.
        assertEquals("Fresh Farms", pin.getTitle());
        assertEquals("Shelf Audit: $2.50", pin.getSnippet());
        // An info window tap starts TaskOverviewActivity with the task id. The task found by that
        // id must lie exactly where the pin is, within 1e-9.
        map.performInfoWindowClick(pin);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskOverviewActivity.class.getName(), next.getComponent().getClassName());
        WorkTask task = (WorkTask) TaskRepository.getInstance().getTask(next.getStringExtra("EXTRA_TASK_ID"));
        assertEquals(pin.getPosition().latitude, task.getLatitude(), 1e-9);
        assertEquals(pin.getPosition().longitude, task.getLongitude(), 1e-9);
    }

    @Test
    public void refreshOfflineShowsConnectionError() throws Exception {
        fetchConfig();
        MainActivity activity = openMap();
        mapOf(activity);
        // This test never signs in. Clearing the active network sends the refresh button down its
        // offline path.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        fragmentView(activity).findViewById(R.id.map_refresh_button).performClick();

        assertEquals(activity.getString(R.string.connection_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The Work tab, once it lists the tasks loaded at the start, switched to its map by the toggle. */
    private static MainActivity openMap() throws Exception {
        // Setting the pager to item 1 selects the Work tab. The two waits, first for the list
        // fragment and then for 4 adapter rows, ensure the toggle is pressed only after the tasks
        // have loaded.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idleUntil("work list", () -> activity.getSupportFragmentManager().findFragmentByTag("WorkTaskListFragment") != null);
        final ListView list = activity.getSupportFragmentManager().findFragmentByTag("WorkTaskListFragment").getView()
                .findViewById(R.id.base_tasks_task_list);
        idleUntil("all work tasks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // The toggle lives on the WorkTasksFragment, found by type among the manager's fragments.
        // The map fragment it adds is then found by its tag.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof WorkTasksFragment) {
                tab.getView().findViewById(R.id.map_toggle_button).performClick();
            }
        }
        idleUntil("map", () -> activity.getSupportFragmentManager().findFragmentByTag("MapFragment") != null);
        return activity;
    }

    /**
     * Valid only after openMap, since before that no fragment has the MapFragment tag.
     */
    private static View fragmentView(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("MapFragment").getView();
    }

    /** The fragment's map, once it has set it up. */
    private static GoogleMap mapOf(MainActivity activity) throws Exception {
        // getMapAsync delivers the map through a callback, so the reference is polled until it is
        // set.
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) fragmentView(activity).findViewById(R.id.map_view)).getMapAsync(map::set);
        idleUntil("map ready", () -> map.get() != null);
        return map.get();
    }

    /**
     * Compares the centre of the visible region, within 1e-6 degrees, so the check depends on
     * where the camera points and not on the zoom.
     */
    private static void assertCentre(double latitude, double longitude, GoogleMap map) {
        LatLng centre = map.getProjection().getVisibleRegion().latLngBounds.getCenter();
        assertEquals(latitude, centre.latitude, 1e-6);
        assertEquals(longitude, centre.longitude, 1e-6);
    }
}
