/*
 * Exercises three outcomes of the launch screen and the shared login helper: a normal start
 * forwards to MainActivity, a forced upgrade shows a dialog whose button opens the store, and an
 * offline start shows a connection error and goes nowhere. Each test builds LaunchActivity through
 * Robolectric and then inspects the shadow activity's queue of started intents and the latest
 * alert dialog.
 */
package com.priratix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.priratix.TestUtil;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchActivityTest extends TestUtil {

    @Test
    public void startOpensMainActivity() throws Exception {
        final ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        // peekNextStartedActivity leaves the intent in the queue, so the getNextStartedActivity
        // call after the wait still finds it.
        idleUntil("MainActivity started", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginGivesParseUser() throws Exception {
        // Passes when the user returned by the shared login helper carries a session token, that
        // is, when a Parse session exists after sign-in.
        assertEquals(true, login().getSessionToken() != null);
    }

    @Test
    public void forcedUpgradeShowsUpdateDialog() throws Exception {
        // The server forces an upgrade below version 1.
        Context app = RuntimeEnvironment.getApplication();
        // Setting the shadowed package info's versionCode to 0 before the activity is built puts
        // the app below the server's minimum, so setup takes the upgrade path.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idleUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_required_message), shadowOf(dialog).getMessage().toString());
        // While the update dialog is up, nothing may have been started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the click before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.app_store_url), store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineWithoutUserShowsError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // There is no wait here, so this test passes only if the error dialog already exists when
        // setup() returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.connection_error), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
