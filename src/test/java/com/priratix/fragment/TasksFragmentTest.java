/*
 * Robolectric tests of the My Tasks tab, which lists the user's completed tasks with a review
 * status. start runs the whole path: config, sign-in, a real task submission, building
 * MainActivity, and opening the tab. After that the tests check row texts, the dialog a row tap
 * shows, a rejection push, and the offline refresh. The public static helpers submitWorkTask,
 * review, openMyTasks and firstRow take no state from this class, so other test classes can reuse
 * them. The controller field lets the @After method tear down any activity a test built.
 */
package com.priratix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.priratix.TestUtil;
import com.priratix.activity.MainActivity;
import com.priratix.adapter.MyTasksAdapter;
import com.priratix.callback.ListCallback;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.data.TaskRepository;
import com.priratix.enums.MenuItem;
import com.priratix.model.CompletedTask;
import com.priratix.model.WorkTask;
import com.priratix.rewardabletv.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import eu.erikw.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TasksFragmentTest extends TestUtil {

    /**
     * Set by start. When a test never builds the main activity, it stays null and closeActivity
     * skips the teardown.
     */
    private ActivityController<MainActivity> controller;
    private PullToRefreshListView list;

    @After
    public void closeActivity() {
        // The app counts started activities in a static, which outlives the test's Application.
        if (controller != null) {
            // Runs the lifecycle in order, so the activity leaves the started count it entered.
            controller.pause().stop().destroy();
        }
    }

    /** Submits the Oakland task (unanswered) for the logged-in user, as TaskDetailActivity does. */
    public static void submitWorkTask() throws Exception {
        final Location here = new Location("test");
        here.setLatitude(37.799);
        here.setLongitude(-122.275);
        final AtomicReference<WorkTask> task = new AtomicReference<>();
        // Asks for work tasks near the point given. On success it keeps the first task, which
        // throws if the list is empty. An error leaves task null, so the wait below never sees a
        // task.
        TaskRepository.getInstance().fetchLocationTasks(here, 1.0, false, new ListCallback<WorkTask>() {
            @Override
            public void onSuccess(List<WorkTask> tasks) {
                task.set(tasks.get(0));
            }

            @Override
            public void onError(String message, int code) {
            }
        });
        idleUntil("work tasks", () -> task.get() != null);
        // Makes sure the submission below goes to the expected store's task.
        assertEquals("Corner Store Oakland", task.get().getStoreName());
        // Holds "ok" on success or the error message, so a failing assert shows the server's
        // reason.
        final AtomicReference<String> result = new AtomicReference<>();
        TaskRepository.getInstance().submitTask(task.get(), here, new TaskSubmitCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(String message, int code) {
                result.set(message);
            }
        });
        idleUntil("submit", () -> result.get() != null);
        assertEquals("ok", result.get());
    }

    /** The reviewer's verdict on the user's response, written as the back office does. */
    public static void review(String field) throws Exception {
        // getFirst loads the current user's CampaignResponse and fails if there is none, so
        // submitWorkTask must run first. The given field, such as "rejectedAt", is then stamped
        // with the current time and saved.
        ParseObject response = ParseQuery.getQuery("CampaignResponse").whereEqualTo("creator", ParseUser.getCurrentUser()).getFirst();
        response.put(field, new Date());
        response.save();
    }

    /** Opens the main screen on its My Tasks tab and returns that tab's list once it has rows. */
    public static PullToRefreshListView openMyTasks(MainActivity activity) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TasksFragment) {
                found = (PullToRefreshListView) fragment.getView().findViewById(R.id.base_tasks_task_list);
            }
        }
        // A final copy lets the lambda below read the found list.
        final PullToRefreshListView tasks = found;
        // Positions include the header views, so rows exist only once the count passes the header
        // count. The wait also holds until no refresh is running.
        idleUntil("my tasks", () -> tasks.getCount() > tasks.getHeaderViewsCount() && !tasks.isRefreshing());
        return tasks;
    }

    /** A text of the first task row. */
    public static String firstRow(PullToRefreshListView tasks, int viewId) {
        // List positions count the header views first, so the first task sits at the header count.
        int row = tasks.getHeaderViewsCount();
        return ((TextView) tasks.getAdapter().getView(row, null, tasks).findViewById(viewId)).getText().toString();
    }

    private void start() throws Exception {
        fetchConfig();
        login();
        submitWorkTask();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        list = openMyTasks(controller.get());
    }

    /**
     * Taps the first task row and returns the message of the dialog that the tap opened.
     */
    private String tapFirstRow() {
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, row);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void completedTaskListedWithStatusAndExplained() throws Exception {
        start();
        // Exactly one completed task, the one submitted in start, sits below the headers.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
        assertEquals("SUNNY COLA", firstRow(list, R.id.main_label));
        assertEquals("PENDING", firstRow(list, R.id.status_label));
        assertEquals(controller.get().getString(R.string.my_tasks_alert_pending_review), tapFirstRow());
    }

    /** A completed task of a campaign with the given business name, or with none. */
    private static CompletedTask completed(String businessName) throws Exception {
        // Builds unsaved Parse objects, enough for the adapter to draw a row. When businessName is
        // null, the campaign has no business name at all.
        ParseObject campaign = ParseObject.create("Campaign");
        if (businessName != null) {
            campaign.put("businessName", businessName);
        }
        ParseObject response = ParseObject.create("CampaignResponse");
        response.put("location", ParseObject.create("CampaignLocation"));
        response.put("campaign", campaign);
        return new CompletedTask(response);
    }

    @Test
    public void recycledRowShowsNoEarlierBusinessName() throws Exception {
        // Created only, so the app does not count it as started.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        // Row 0 shows "Sunny Cola" upper-cased as "SUNNY COLA". Row 1 has no business name.
        MyTasksAdapter adapter = new MyTasksAdapter(host.get(), new CompletedTask[]{completed("Sunny Cola"), completed(null)});
        View row = adapter.getView(0, null, null);
        assertEquals("SUNNY COLA", ((TextView) row.findViewById(R.id.main_label)).getText().toString());
        // Passes row 0's view as convertView. The label must be cleared to "" rather than keep
        // "SUNNY COLA".
        adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.main_label)).getText().toString());
        host.destroy();
    }

    @Test
    public void rejectionPushShowsMessageOnReturn() throws Exception {
        start();
        // The badge count before the push, so the check below needs no fixed starting value.
        int badge = MenuItem.MY_TASKS.getBadgeCount();
        // Puts the activity in the background before the review and the push arrive.
        controller.pause().stop();
        review("rejectedAt");
        // A Parse push broadcast whose JSON payload carries type 1 and a message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"type\":1,\"message\":\"Your task was rejected\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The push must raise the My Tasks badge by exactly one.
        assertEquals(badge + 1, MenuItem.MY_TASKS.getBadgeCount());

        // Coming back to the foreground must show the rejection message as a dialog.
        controller.start().resume();
        assertEquals(controller.get().getString(R.string.my_tasks_reject_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        list.performRefresh();
        // The row turns REJECTED only after the refresh has loaded the new review field.
        idleUntil("rejected row", () -> !list.isRefreshing() && "REJECTED".equals(firstRow(list, R.id.status_label)));
        assertEquals(controller.get().getString(R.string.my_tasks_alert_rejected), tapFirstRow());
    }

    @Test
    public void offlineRefreshShowsConnectionError() throws Exception {
        start();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network so the refresh finds the device offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        list.performRefresh();
        assertFalse(list.isRefreshing());
        assertEquals(controller.get().getString(R.string.connection_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
