/*
 * Checks the settings list on the fifth tab of MainActivity for a signed-in user. It checks each
 * row's title, the balance subtitle, and what a tap on each row starts. Activities started at
 * launch are drained first, so that after each performItemClick the next started intent belongs to
 * that tap. Intents with a component are recorded by class name, and the rest, such as the store
 * link, by their data string.
 */
package com.priratix.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priratix.TestUtil;
import com.priratix.activity.MainActivity;
import com.priratix.activity.SendFeedbackActivity;
import com.priratix.activity.UserProfileActivity;
import com.priratix.activity.WithdrawActivity;
import com.priratix.activity.WithdrawalHistoryActivity;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends TestUtil {

    /**
     * Reads the text of a TextView, found by id, inside a row view.
     */
    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    @Test
    public void signedInItemsOpenTheirScreens() throws Exception {
        login();
        fetchConfig();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.settings_list_view);
        // Empties the queue, so that each read below returns only the intent from its own tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Drops what the start opened, so only the taps' screens are left.
        }

        List<String> titles = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        // Each row's title is read from a fresh row view. Each tap is then expected to start
        // exactly one activity, with the row's position also passed as its id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.settings_item_title));
            list.performItemClick(null, i, i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            opened.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
        }
        assertEquals(Arrays.asList("Account", "Balance", "Withdrawal History", "Send Feedback", "Rate this app"), titles);
        // Row 1 shows the balance of the signed-in account, in acorns.
        assertEquals("5000 acorns", text(list.getAdapter().getView(1, null, list), R.id.settings_item_subtitle));
        // The last row opens this package's store page, so its intent has no component and is
        // recorded by its data string.
        assertEquals(Arrays.asList(UserProfileActivity.class.getName(), WithdrawActivity.class.getName(),
                WithdrawalHistoryActivity.class.getName(), SendFeedbackActivity.class.getName(),
                "market://details?id=" + activity.getPackageName()), opened);
    }
}
