/*
 * Sends Parse push broadcasts carrying a JSON payload of a type and a message, and checks how the
 * app answers. With no activity started, a type 0 push with a message posts a notification that
 * opens MainActivity and raises the WITHDRAW_REWARDS badge. An empty message or a type 2 push
 * posts nothing. With a logged-in user's MainActivity open, the pushes become local broadcasts,
 * recorded as action suffix plus badge increment, and post no notification or badge change. The
 * controller field lets closeActivity end that activity after each test.
 */
package com.priratix.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.priratix.TestUtil;
import com.priratix.activity.MainActivity;
import com.priratix.enums.MenuItem;
import com.priratix.rewardabletv.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.erikw.PullToRefreshListView;

import static com.priratix.fragment.TasksFragmentTest.firstRow;
import static com.priratix.fragment.TasksFragmentTest.openMyTasks;
import static com.priratix.fragment.TasksFragmentTest.review;
import static com.priratix.fragment.TasksFragmentTest.submitWorkTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushNotificationBroadcastReceiverTest extends TestUtil {

    /**
     * Stays null in the background test, so only the foreground test's activity is torn down.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeActivity() {
        // The app counts started activities in a static, which outlives the test's Application.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Delivers a Parse push as the Parse SDK broadcasts it. */
    private static void push(int type, String message) {
        // The message goes into the JSON unescaped, so it must contain no quotes or backslashes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"type\":" + type + ",\"message\":\"" + message + "\"}"));
        // Idling the main looper lets the receiver finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void backgroundAcceptPushPostsNotificationAndBadge() throws Exception {
        // The badge count is static and outlives earlier tests, so the check below compares
        // against this starting value.
        int badge = MenuItem.WITHDRAW_REWARDS.getBadgeCount();
        push(0, "");
        push(2, "Tasks changed");
        assertEquals(0, notifications().size());

        push(0, "Your task was accepted");
        Notification notification = notifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your task was accepted", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(badge + 1, MenuItem.WITHDRAW_REWARDS.getBadgeCount());
    }

    @Test
    public void foregroundPushesSendInAppBroadcasts() throws Exception {
        fetchConfig();
        login();
        submitWorkTask();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final PullToRefreshListView tasks = openMyTasks(controller.get());
        assertEquals("PENDING", firstRow(tasks, R.id.status_label));
        final List<String> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : Arrays.asList("WITHDRAW_REWARDS", "MY_TASK_BADGE", "SHOULD_UPDATE_MY_TASKS")) {
            filter.addAction("com.priratix." + action);
        }
        LocalBroadcastManager.getInstance(controller.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // substring(13) drops the 13-character "com.priratix." prefix, so MY_TASK_BADGE
                // with increment 1 is recorded as "MY_TASK_BADGE1".
                sent.add(intent.getAction().substring(13) + intent.getIntExtra("EXTRA_BADGE_INCREMENT", 0));
            }
        }, filter);
        int badge = MenuItem.WITHDRAW_REWARDS.getBadgeCount();

        // The reviewer accepts the task: the open My Tasks list reloads and shows it.
        review("acceptedAt");
        push(0, "Your task was accepted");
        idleUntil("accepted row", () -> !tasks.isRefreshing() && "ACCEPTED".equals(firstRow(tasks, R.id.status_label)));
        push(1, "Your task was rejected");
        push(2, "");
        // Traced: the accept push gave WITHDRAW_REWARDS with increment 1 then a My Tasks refresh.
        // The reject push gave MY_TASK_BADGE with 1. The type 2 push, empty message included, gave
        // only a refresh.
        assertEquals(Arrays.asList("WITHDRAW_REWARDS1", "SHOULD_UPDATE_MY_TASKS0", "MY_TASK_BADGE1", "SHOULD_UPDATE_MY_TASKS0"), sent);
        assertTrue(notifications().isEmpty());
        // In the foreground the badge increment travels in the broadcast, so the static count
        // stays where it was.
        assertEquals(badge, MenuItem.WITHDRAW_REWARDS.getBadgeCount());
    }
}
