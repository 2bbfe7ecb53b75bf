package com.priratix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.auth0.android.d.a_2;
import com.parse.ParseUser;
import com.priratix.TestUtil;
import com.priratix.fragment.SettingsFragment.SettingsItem;
import com.priratix.rewardabletv.R;
import com.priratix.util.CredentialsStore;
import com.priratix.util.PreferenceStore2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends TestUtil {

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

    @Test
    public void signInFromAccountTab() throws Exception {
        fetchConfig();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = activity.findViewById(R.id.settings_list_view);
        assertEquals(SettingsItem.LOGIN, list.getAdapter().getItem(0));
        AtomicInteger changes = countLoginChanges();

        list.performItemClick(null, 0, 0);
        idleUntil("login status change", () -> changes.get() > 0);
        assertNotNull(ParseUser.getCurrentUser());
        assertNotNull(CredentialsStore.getCredentials(activity));
        assertTrue(PreferenceStore2.getInstance().isAuthorized());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(SettingsItem.ACCOUNT, list.getAdapter().getItem(0));
    }

    @Test
    public void refusedBearerLogsUserOut() throws Exception {
        login();
        assertTrue(PreferenceStore2.getInstance().isAuthorized());
        // A token the server never tied to a user: the next call that needs one answers 401.
        CredentialsStore.saveCredentials(RuntimeEnvironment.getApplication(),
                new a_2(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
        AtomicInteger changes = countLoginChanges();

        Robolectric.buildActivity(WithdrawalHistoryActivity.class).setup();
        idleUntil("logout", () -> changes.get() > 0);
        assertNull(ParseUser.getCurrentUser());
        assertFalse(PreferenceStore2.getInstance().isAuthorized());
        assertNull(CredentialsStore.getCredentials(RuntimeEnvironment.getApplication()));
    }
}
