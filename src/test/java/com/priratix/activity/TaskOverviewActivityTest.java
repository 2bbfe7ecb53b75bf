/*
 * Tests TaskOverviewActivity on a held work task: the facts it shows, its map marker, the
 * directions intent from the marker's info window, the complete-later notice and the login check
 * on complete now. loadTask fetches location tasks through TaskRepository and picks the held one
 * at an address; TaskDetailActivityTest uses it too. The @Before clears LocationProvider's
 * singleton, so each test's activity reads the fake GPS fix set on the current shadow
 * LocationManager.
 */
package com.priratix.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.priratix.TestUtil;
import com.priratix.callback.ListCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.BaseTask;
import com.priratix.model.WorkTask;
import com.priratix.rewardabletv.R;
import com.priratix.util.LocationProvider;
import com.priratix.view.TransparentSupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskOverviewActivityTest extends TestUtil {

    @Before
    public void newLocationProvider() {
        // LocationProvider keeps the LocationManager of the first app that used it.
        ReflectionHelpers.setStaticField(LocationProvider.class, "instance", null);
    }

    @Test
    public void showsTaskFactsMapAndDirections() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        // GPS is enabled with a last known fix, so both the distance shown with the store name and
        // the start point of the directions come from this fix.
        ShadowLocationManager locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TaskOverviewActivity activity = open(loadTask("1200 Market St"));

        assertEquals("1 photos", text(activity, R.id.task_overview_photo_count_text_view));
        assertEquals("9 questions", text(activity, R.id.task_overview_questions_count_text_view));
        assertEquals("$2.50", text(activity, R.id.task_overview_reward_text_view));
        assertEquals("Shelf Audit", text(activity, R.id.task_overview_audit_type_text_view));
        // The distance in brackets is measured from the fix set above to the task's location.
        assertEquals("Fresh Farms (0.3 mi)", text(activity, R.id.task_overview_store_name_text_view));
        assertEquals("1200 Market St", text(activity, R.id.task_overview_address_text_view));
        assertTrue(text(activity, R.id.task_overview_due_date_text_view).startsWith("Due in "));
        // The header, then the two example photos.
        assertEquals(3, ((ListView) activity.findViewById(R.id.task_overview_image_list_view)).getAdapter().getCount());

        GoogleMap map = mapOf(activity);
        Marker pin = map.getMarkers().get(0);
        assertEquals(1, map.getMarkers().size());
        assertEquals(37.7786, pin.getPosition().latitude, 1e-9);
        map.performInfoWindowClick(pin);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // saddr is the fix and daddr the marker, each written with six decimals: 37.7749 becomes
        // 37.774900 and -122.4194 becomes -122.419400.
        assertEquals("http://maps.google.com/maps?saddr=37.774900,-122.419400&daddr=37.778600,-122.415500",
                directions.getDataString());

        activity.findViewById(R.id.task_overview_complete_later_button).performClick();
        // Idling also lets ButterKnife's click debouncing enable clicks again.
        idleUntil("notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.complete_later_notice),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void completeNowNeedsLoginThenOpensTaskDetail() throws Exception {
        WorkTask task = loadTask("1200 Market St");
        TaskOverviewActivity activity = open(task);

        activity.findViewById(R.id.task_overview_complete_now_button).performClick();
        // Without login the click only shows a toast, so no activity is started.
        assertEquals("You must log in to complete task", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        login();
        // After login the same button opens TaskDetailActivity with the same task id.
        activity.findViewById(R.id.task_overview_complete_now_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(task.getParseId(), next.getStringExtra("EXTRA_TASK_ID"));
    }

    /** The held work task at the address, as the Work tab loads them (also used by the other task tests). */
    static WorkTask loadTask(String address) throws Exception {
        final AtomicReference<List<WorkTask>> tasks = new AtomicReference<>();
        // The callback's list only signals that loading is done; the held location tasks are then
        // searched, so the object returned is the one the repository keeps.
        TaskRepository.getInstance().fetchLocationTasks(null, null, false, new ListCallback<WorkTask>() {
            @Override
            public void onSuccess(List<WorkTask> list) {
                tasks.set(list);
            }

            @Override
            public void onError(String message, int code) {
            }
        });
        // onError leaves the reference null, so a failed fetch shows as this wait never being
        // satisfied.
        idleUntil("work tasks", () -> tasks.get() != null);
        for (WorkTask task : TaskRepository.getInstance().getLocationTasks()) {
            if (address.equals(task.getAddress())) {
                return task;
            }
        }
        // An AssertionError is thrown when no held task has the address.
        throw new AssertionError("no task at " + address);
    }

    private static TaskOverviewActivity open(BaseTask task) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskOverviewActivity.class);
        intent.putExtra("EXTRA_TASK_ID", task.getParseId());
        return Robolectric.buildActivity(TaskOverviewActivity.class, intent).setup().get();
    }

    private static GoogleMap mapOf(TaskOverviewActivity activity) throws Exception {
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((TransparentSupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.task_overview_map_fragment)).getMapAsync(map::set);
        // The wait also requires a marker, so the task's pin has been added before the map is
        // returned.
        idleUntil("map", () -> map.get() != null && !map.get().getMarkers().isEmpty());
        return map.get();
    }

    private static String text(TaskOverviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
