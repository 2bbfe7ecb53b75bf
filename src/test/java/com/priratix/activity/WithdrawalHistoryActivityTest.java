/*
 * Drives the withdrawal history screen under Robolectric, using the funding and withdrawal helpers
 * of WithdrawActivityTest to create Parse records first. open() builds the activity and waits for
 * the header progress bar to disappear. The helpers rows, amount, loadMore and details then read
 * or tap the PullToRefreshListView that open() stored, counting only data rows, with header and
 * footer views subtracted. The tests cover a first page of five rows and a second page with a
 * sixth, a pull-to-refresh back to the first page with the load-more footer restored, and the
 * detail dialog's status text and mail button. They also cover what an offline refresh leaves on
 * screen and the note shown for an empty history.
 */
package com.priratix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priratix.TestUtil;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import eu.erikw.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawalHistoryActivityTest extends TestUtil {

    private WithdrawalHistoryActivity activity;
    private PullToRefreshListView list;

    /**
     * Must run before any other helper, since it sets the activity and list fields they read. The
     * progress bar going to GONE is the sign that the first page has loaded.
     */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(WithdrawalHistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.history_list_view);
        idleUntil("history", () -> activity.findViewById(R.id.header_progress_bar).getVisibility() == View.GONE);
    }

    /**
     * Counts data rows only: for example, a count of 7 with one header and one footer gives 7 - 1
     * - 1 = 5.
     */
    private int rows() {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * The row index is zero-based over data rows, so the header count is added to get the adapter
     * position. getView with a null convertView builds a fresh row view whose label can be read.
     */
    private String amount(int row) {
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        return ((TextView) view.findViewById(R.id.amount_label)).getText().toString();
    }

    /**
     * Taps the last adapter position, which is the load-more footer while one is shown. The fixed
     * target of 6 rows fits only the six withdrawals made by the first test: five on the first
     * page plus one.
     */
    private void loadMore() throws Exception {
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        idleUntil("next page", () -> rows() == 6);
    }

    /**
     * performItemClick with a null view and id 0 goes straight to the list's item click listener.
     * The title check makes sure the latest dialog is the details one and not an earlier dialog.
     */
    private AlertDialog details(int row) {
        list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Withdrawal Details", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void pagesOfWithdrawalsRefreshAndDetails() throws Exception {
        // Six withdrawals of 10 to 15 from a balance of 100, one more than the five rows of a
        // page. fund returns the account email that the query below filters on.
        String payPal = WithdrawActivityTest.fund(100);
        for (int amount = 10; amount <= 15; amount++) {
            WithdrawActivityTest.withdraw(amount);
        }
        // The back office rejects the oldest one.
        ParseObject rejected = ParseQuery.getQuery("Withdrawal").whereEqualTo("paymentAccountEmail", payPal).whereEqualTo("amount", 10).getFirst();
        // Marking the stored record as errored, with a reason, makes the history treat it as
        // failed and show the reason in its details.
        rejected.put("erroredDate", new Date());
        rejected.put("errorReason", "PayPal account not found");
        rejected.save();

        open();
        // The list is newest first: row 0 is the 15 withdrawal, and after loading more, row 5 is
        // the 10 one. With no further page the footer is removed, so the footer count drops to 0.
        assertEquals(5, rows());
        assertEquals("$15.00", amount(0));
        loadMore();
        assertEquals("$10.00", amount(5));
        assertEquals(0, list.getFooterViewsCount());

        // A refresh drops the second page and reloads only the first five rows, so the load-more
        // footer comes back.
        list.performRefresh();
        idleUntil("first page again", () -> !list.isRefreshing() && rows() == 5);
        assertEquals(1, list.getFooterViewsCount());
        String pending = shadowOf(details(0)).getMessage().toString();
        // The 15 withdrawal has no error set, so its status shows the wait until payment rather
        // than a reason.
        assertTrue(pending, pending.contains("Status: 7 days left until paid") && pending.contains("Amount: $15.00"));

        // Loads the second page again so the rejected withdrawal is row 5. It also registers an
        // app for mailto SENDTO intents, so the package manager can resolve the intent that the
        // neutral button sends.
        loadMore();
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        AlertDialog dialog = details(5);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Reason: PayPal account not found"));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work posted to the main looper, so the click's handling finishes before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The mail carries a withdrawal-error subject, and its body names the failed amount, which
        // ties it to the rejected record.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("Withdrawal Error", started.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(started.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Amount: $10.00"));
    }

    @Test
    public void offlineRefreshLeavesNoRowsOfTheDroppedList() throws Exception {
        // Funding 20 and withdrawing 10 leaves exactly one row on screen before the connection is
        // cut.
        WithdrawActivityTest.fund(20);
        WithdrawActivityTest.withdraw(10);
        open();
        assertEquals(1, rows());
        // Clearing the active network info makes the refresh find no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.performRefresh();
        assertEquals(activity.getString(R.string.connection_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A row left on screen would be tapped into the emptied list.
        assertEquals(0, rows());
    }

    @Test
    public void noWithdrawalsShowsNote() throws Exception {
        // The user is signed in but has no withdrawals, so there are no data rows. The view at
        // adapter position 0 must still be visible as the empty note.
        login();
        open();
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).getVisibility());
    }
}
