/*
 * Puts the device at a fixed GPS fix and starts MainActivity, so the app loads nearby work tasks
 * and sets proximity alerts. The test then fires one task's alert as an entering event and checks
 * the notification it posts and the TaskOverviewActivity that notification opens. It also checks
 * that a second entry in the same week posts nothing. alertOf finds an alert by rebuilding the
 * broadcast intent the app registered, and taskAt looks a task up by address among the
 * repository's location tasks.
 */
package com.priratix.network;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.priratix.TestUtil;
import com.priratix.activity.MainActivity;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.data.TaskRepository;
import com.priratix.model.WorkTask;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProximityIntentReceiverTest extends TestUtil {

    @Test
    public void enteringNearbyTaskNotifiesOnceAWeekAndOpensOverview() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        // Enabling GPS and giving it a last known fix lets the app read the user's position during
        // startup.
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        fetchConfig();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The start loads the work tasks near the user and sets an alert for each.
        idleUntil("alerts", () -> alertOf(app, "2000 Broadway") == null && alertOf(app, "1200 Market St") != null);

        WorkTask task = taskAt("1200 Market St");
        // Sending the alert with KEY_PROXIMITY_ENTERING set to true has the receiver handle it as
        // an entry into the task's region.
        alertOf(app, "1200 Market St").send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(notificationManager);
        // The receiver posts under ID 1008; the wait runs queued work until that notification
        // appears.
        idleUntil("notification", () -> notifications.getNotification(1008) != null);
        Notification notification = notifications.getNotification(1008);
        assertEquals(app.getString(R.string.notification_geofence_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Earn 2500 acorns at Fresh Farms Market St",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent yields the intent wrapped in the PendingIntent, so the test can start the
        // overview screen with it as a tap would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        TaskOverviewActivity overview = Robolectric.buildActivity(TaskOverviewActivity.class, open).setup().get();
        assertEquals(task.getParseId(), open.getStringExtra("EXTRA_TASK_ID"));
        assertEquals("1200 Market St",
                ((TextView) overview.findViewById(R.id.task_overview_address_text_view)).getText().toString());

        // Entering the same place again within the week stays quiet.
        notificationManager.cancelAll();
        alertOf(app, "1200 Market St").send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        // Running the main looper gives the receiver time to post before the check; cancelAll
        // above means any 1008 found now would be a new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(1008));
    }

    /** The proximity alert set for the held task at the address, or null. */
    private static PendingIntent alertOf(Context context, String address) {
        WorkTask task = taskAt(address);
        if (task == null) {
            return null;
        }
        Intent intent = new Intent(context, ProximityIntentReceiver.class);
        // PendingIntents match on the intent's action, data and component, not its extras, so here
        // the "task" URI carrying the Parse ID is what tells one task's alert from another's.
        intent.setData(Uri.fromParts("task", task.getParseId(), null));
        // FLAG_NO_CREATE returns null when no matching alert exists instead of creating one, so
        // null means no alert is set for that task.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
    }

    private static WorkTask taskAt(String address) {
        // The first task with an equal address wins; the result is null when none matches,
        // including before any tasks have loaded.
        for (WorkTask task : TaskRepository.getInstance().getLocationTasks()) {
            if (address.equals(task.getAddress())) {
                return task;
            }
        }
        return null;
    }
}
