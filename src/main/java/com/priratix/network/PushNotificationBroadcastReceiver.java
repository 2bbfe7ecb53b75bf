/*
 * Reacts to push payloads carried as a JSON string under "com.parse.Data". It reads an integer
 * "type" and a "message". It then chooses by whether the app is in the foreground. In the
 * foreground it tells open screens through local broadcasts. Otherwise it posts a system
 * notification or bumps badge counts held on MenuItem enum constants. Accept and reject pushes
 * also set flags in AppPreferences for later reading.
 */
package com.priratix.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.priratix.PriratixApplication;
import com.priratix.activity.MainActivity;
import com.priratix.enums.MenuItem;
import com.priratix.telemetry.Logger;
import com.priratix.util.AppPreferences;
import com.priratix.rewardabletv.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getExtras() == null) {
            return;
        }
        try {
            String dataString = intent.getExtras().getString("com.parse.Data");
            if (dataString != null) {
                JSONObject parsePushData = new JSONObject(dataString);
                // optInt returns 0 when "type" is absent or not a number, so such payloads take
                // case 0. optString returns an empty string when "message" is absent, which makes
                // case 0 do nothing.
                int type = parsePushData.optInt("type");
                String message = parsePushData.optString("message");
                boolean isForeground = PriratixApplication.isAppInForeground();
                AppPreferences appPreferences = AppPreferences.getInstance();
                switch (type) {
                    case 0:
                        // Type 0 is acted on only with a non-empty message. In that case
                        // setAcceptPushCame is set whether or not the app is in the foreground.
                        if (!TextUtils.isEmpty(message)) {
                            // In the foreground, listeners get a badge increment and a task
                            // refresh. In the background, the user gets a notification, and the
                            // badge is bumped on the enum constant so it shows when the menu is
                            // next drawn.
                            if(isForeground) {
                                sendBadgeBroadcast(context, "com.priratix.WITHDRAW_REWARDS");
                                sendLocalBroadcast(context, "com.priratix.SHOULD_UPDATE_MY_TASKS");
                            } else {
                                showNotification(context, MainActivity.class, message);
                                MenuItem item = MenuItem.WITHDRAW_REWARDS;
                                // The count lives on the MenuItem enum constant, which is
                                // process-wide state. It survives only as long as the process
                                // does.
                                item.setBadgeCount(item.getBadgeCount() + 1);
                            }
                            appPreferences.setAcceptPushCame(true);
                        }
                        break;
                    case 1:
                        // Type 1 never posts a notification. It only raises the My Tasks badge and
                        // sets the reject flag.
                        if(isForeground) {
                            sendBadgeBroadcast(context, "com.priratix.MY_TASK_BADGE");
                        } else {
                            MenuItem item = MenuItem.MY_TASKS;
                            item.setBadgeCount(item.getBadgeCount() + 1);
                        }
                        appPreferences.setRejectPushCame(true);
                        break;
                    // Type 2 and any unknown type only trigger a refresh, and only in the
                    // foreground. In the background they are dropped.
                    case 2:
                    default:
                        if(isForeground) {
                            sendLocalBroadcast(context, "com.priratix.SHOULD_UPDATE_MY_TASKS");
                        }
                }
            }
        } catch (JSONException e) {
            // A malformed JSON payload is logged and the push is discarded.
            Logger.e(e);
        }
    }

    private void showNotification(Context context, Class<?> to, String message) {
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(context, to);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front instead
        // of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(message);
        builder.setSmallIcon(com.priratix.rewardabletv.R.drawable.appicon);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(appName);
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);
        // The first value is the wait before vibrating, so this waits 500 ms and then vibrates for
        // 500 ms. The light below blinks green for 300 ms on and 100 ms off.
        builder.setVibrate(new long[]{500, 500});
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setAutoCancel(true);
        builder.setLights(Color.GREEN, 300, 100);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so each push notification replaces the previous one.
        notificationManager.notify(0, notification);
    }

    private void sendBadgeBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The increment of 1 tells listeners how much to add to their badge.
        intent.putExtra("EXTRA_BADGE_INCREMENT", 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendLocalBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
