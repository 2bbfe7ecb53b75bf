/*
 * Covers signing in from the main screen and being signed out when the server refuses the stored
 * token. The first test saves a response to a play task for a user and then signs out locally. It
 * signs back in from the Account tab's settings list and expects the Play list to drop the
 * answered task. The second plants unknown credentials and expects a withdrawal-history call to
 * sign the user out. Both tests detect completion through a counter for the login-status
 * broadcast, registered before the action that triggers it. The Play rows are read straight from
 * TaskListFragment's list view.
 */
package com.priratix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.auth0.android.result.Credentials;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.priratix.TestUtil;
import com.priratix.data.TaskRepository;
import com.priratix.fragment.TaskListFragment;
import com.priratix.fragment.SettingsFragment.SettingsItem;
import com.priratix.model.PlayTask;
import com.priratix.rewardabletv.R;
import com.priratix.util.CredentialsStore;
import com.priratix.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends TestUtil {

    /**
     * Registers a receiver for the login-status action with the app's LocalBroadcastManager and
     * returns the counter it increments. The receiver is never unregistered here, and it must be
     * registered before the triggering action, or an early broadcast goes uncounted.
     */
    private static AtomicInteger countLoginChanges() {
        final AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("com.priratix.LOGIN_STATUS_CHANGED"));
        return changes;
    }

    /** The ids of the tasks that the main screen's Play tab lists. */
    private static List<String> playRows(MainActivity activity) {
        List<String> ids = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TaskListFragment) {
                ListView list = fragment.getView().findViewById(R.id.base_tasks_task_list);
                // A list whose adapter is not set yet contributes no ids, so callers that poll
                // this list just see it without the task until the rows arrive.
                for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
                    ids.add(((PlayTask) list.getItemAtPosition(i)).getParseId());
                }
            }
        }
        return ids;
    }

    @Test
    public void signInFromAccountTab() throws Exception {
        fetchConfig();
        // At an earlier sign-in, this device's user answered a play task; then it signed out.
        ParseObject task = ParseQuery.getQuery("CampaignLocation").whereDoesNotExist("coordinates").getFirst();
        ParseObject response = new ParseObject("CampaignResponse");
        response.put("creator", login());
        response.put("location", task);
        response.put("campaign", task.getParseObject("campaign"));
        response.save();
        // Clearing the authorize flag, the stored credentials and the Parse session together gives
        // the signed-out state the main screen starts in, while the saved response stays on the
        // server.
        AppPreferences.getInstance().setAuthorize(false);
        CredentialsStore.clearCredentials(RuntimeEnvironment.getApplication());
        ParseUser.logOut();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While signed out, the Play tab still lists the task, so its later absence comes from the
        // sign-in and not from a list that never held it.
        idleUntil("play tasks signed out", () -> playRows(activity).contains(task.getObjectId()));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = activity.findViewById(R.id.settings_list_view);
        // With no user, the first settings row is the login entry, so the click on row 0 below
        // starts the sign-in.
        assertEquals(SettingsItem.LOGIN, list.getAdapter().getItem(0));
        AtomicInteger changes = countLoginChanges();

        list.performItemClick(null, 0, 0);
        idleUntil("login status change", () -> changes.get() > 0);
        assertNotNull(ParseUser.getCurrentUser());
        assertNotNull(CredentialsStore.getCredentials(activity));
        assertTrue(AppPreferences.getInstance().isAuthorized());
        // Five rows with ACCOUNT first is the signed-in form of the settings list.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(SettingsItem.ACCOUNT, list.getAdapter().getItem(0));
        // The Play tab lists the signed-in user's tasks, without the one it answered.
        idleUntil("play tasks reloaded", () -> TaskRepository.getInstance().getTask(task.getObjectId()) == null);
        // The repository drops the task before the list view is refilled, so one more idle lets
        // the adapter catch up before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playRows(activity).contains(task.getObjectId()));
    }

    @Test
    public void refusedBearerLogsUserOut() throws Exception {
        login();
        assertTrue(AppPreferences.getInstance().isAuthorized());
        // A token the server never tied to a user: the next call that needs one answers 401.
        CredentialsStore.saveCredentials(RuntimeEnvironment.getApplication(),
                new Credentials(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
        AtomicInteger changes = countLoginChanges();

        // Opening the withdrawal history makes the call that needs the token. After the broadcast,
        // the Parse user, the authorize flag and the stored credentials must all be cleared.
        Robolectric.buildActivity(WithdrawalHistoryActivity.class).setup();
        idleUntil("logout", () -> changes.get() > 0);
        assertNull(ParseUser.getCurrentUser());
        assertFalse(AppPreferences.getInstance().isAuthorized());
        assertNull(CredentialsStore.getCredentials(RuntimeEnvironment.getApplication()));
    }
}
