/*
 * Handles proximity-alert broadcasts for a task. When location tracking is on and the device
 * enters the area, it does three things in order. First it drops repeat alerts for the same task
 * within seven days. Then it cancels the alert with the location service. Finally it posts a
 * notification that opens the task overview. The tracking flag and each task's last-alert date
 * live in the shared AppPreferences singleton, which this receiver both reads and updates.
 */
package com.priratix.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.priratix.PriratixApplication;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.AppPreferences;

import java.util.Date;

public class ProximityIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The preference check comes first, so with tracking disabled every broadcast is ignored,
        // exits included, and nothing is logged.
        if (!AppPreferences.getInstance().isLocationTrackingEnabled()) return;
        String parseId = intent.getStringExtra("EXTRA_TASK_ID");
        if (parseId == null) {
            Log.e(Logger.getClassTag(getClass()), "No parseID set for proximity alert!");
        } else {
            boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
            if (entering) {
                // wasAlertedRecently also records the current time when it returns false, so it
                // must run exactly once per entry. A throttled entry returns before removal, which
                // leaves the alert registered.
                if (wasAlertedRecently(parseId)) return;
                removeProximityAlert(context, intent);
                Log.d(getClass().getSimpleName(), "Entering Location: " + parseId);
                showGeofenceNotification(context, intent, parseId);
            } else {
                Log.d(getClass().getSimpleName(), "Exiting Location: " + parseId);
            }
        }
    }

    /**
     * The window is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. For example, a last alert three days
     * ago gives a delta of 259,200,000, which is below the window, so the method returns true and
     * no notification is shown.
     */
    private boolean wasAlertedRecently(String parseId) {
        Date taskDate = AppPreferences.getInstance().getTaskDate(parseId);
        Date now = new Date();
        long delta = now.getTime() - taskDate.getTime();
        if (delta < 7 * 24 * 1000L * 60L * 60L) {
            Log.d(Logger.getClassTag(getClass()), "Not triggering alert for " + parseId + " time delta is " + delta);
            return true;
        } else {
            // Stamping now starts a fresh seven-day window, so entries in the next week are
            // suppressed.
            AppPreferences.getInstance().setTaskDate(parseId, new Date());
            return false;
        }
    }

    private void removeProximityAlert(Context context, Intent intent) {
        //try to remove proximity alert immediately

        LocationManager locationManager =
                (LocationManager) PriratixApplication.getAppContext()
                        .getSystemService(Context.LOCATION_SERVICE);

        // The PendingIntent is rebuilt from the received intent with request code 0. Removal only
        // matches the registered alert when the intents compare equal and the request codes match.
        PendingIntent proximityIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //remove proximity alert
        locationManager.removeProximityAlert(proximityIntent);
        Log.d(Logger.getClassTag(getClass()), "ProximityAlert removed");
    }

    private void showGeofenceNotification(Context context, Intent intent, String parseId) {
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, TaskOverviewActivity.class);
        notificationIntent.putExtra("EXTRA_TASK_ID", parseId);
        notificationIntent.putExtra("EXTRA_IF_FROM_GEOFENCE", true);
        // Request code 0 is shared by every task, and FLAG_UPDATE_CURRENT overwrites the extras. A
        // tap therefore opens whichever task id was notified last.
        PendingIntent contentIntent = PendingIntent.getActivity(PriratixApplication.getAppContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(PriratixApplication.getAppContext());

        String firstName = intent.getStringExtra("EXTRA_FIRST_NAME");
        String rewardAmount = intent.getStringExtra("EXTRA_REWARD_AMOUNT");
        String storeName = intent.getStringExtra("EXTRA_STORE_NAME");

        String title = context.getString(R.string.notification_geofence_title);
        // The long text takes first name, reward and store in that order. The short text drops the
        // first name.
        String text = String.format(context.getString(R.string.notification_geofence_text_format), firstName, rewardAmount, storeName);
        String shortText = String.format(context.getString(R.string.notification_geofence_short_text_format), rewardAmount, storeName);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.appicon)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(shortText)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text));

        Notification notification = builder.build();

        // custom notification sound from the app's raw resources
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);
        // The defaults include only vibration and lights, so the custom sound set above is not
        // overridden by the default sound.
        notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

        // A fixed id means each new geofence notification replaces the previous one rather than
        // stacking.
        final int NOTIFICATION_TO_SHOW_ID = 1008;
        notificationManager.notify(NOTIFICATION_TO_SHOW_ID, notification);
    }
}
