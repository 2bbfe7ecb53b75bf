/*
 * Checks two offer-list screens that use the same list and row ids. Each must load exactly two
 * offers, show the expected name and payout in its first row, and open that offer with a view
 * intent when the row is tapped. openFirstOffer does these shared steps and returns the started
 * intent, so each test only compares the offer's URL.
 */
package com.priratix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priratix.TestUtil;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OfferListsTest extends TestUtil {

    /** Opens an offer list, checks its first row, taps it and answers the intent it started. */
    private Intent openFirstOffer(Class<? extends Activity> screen, String name, String payout) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.clicksmob_listview);
        // The count is read only once an adapter exists, so the wait ends at the first non-empty
        // load.
        idleUntil("offers", () -> list.getAdapter() != null && list.getCount() > 0);

        assertEquals(2, list.getCount());
        // With a null convertView, getView builds a fresh first row for the checks, apart from
        // whatever the list is showing.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.clicksmob_item_text_view)).getText().toString());
        assertEquals(payout, ((TextView) row.findViewById(R.id.clicksmob_item_reward_text_view)).getText().toString());

        // The row is passed as the clicked view, at position 0 with id 0, as a tap on the first
        // item would give it.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        return offer;
    }

    @Test
    public void clicksmobOfferOpens() throws Exception {
        Intent offer = openFirstOffer(ClicksmobActivity.class, "Puzzle Quest", "750 acorns");
        assertEquals("https://offers.example.com/clicksmob/puzzle-quest", offer.getDataString());
    }

    @Test
    public void cactusmediaOfferOpens() throws Exception {
        Intent offer = openFirstOffer(CactusmediaActivity.class, "Word Garden", "400 acorns");
        assertEquals("https://offers.example.com/cactusmedia/word-garden", offer.getDataString());
    }
}
