/*
 * Tests WithdrawActivity against the back office. fund gives a logged-in user a balance and a
 * unique PayPal email through TaskRepository. open builds the screen after fund and waits for the
 * balance to load. The amount spinner offers amounts from the configured minimum up to the
 * balance, with the balance selected. Submitting shows the server's answer in a dialog. A balance
 * below the minimum hides submit. withdraw spends part of the balance outside the screen so the
 * server refuses the amount still shown.
 */
package com.priratix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.priratix.TestUtil;
import com.priratix.callback.NotificationCallback;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.MobileConfig;
import com.priratix.model.RemoteNotification;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawActivityTest extends TestUtil {

    static {
        // As on Android, a spinner tells its listener of a selection at layout, never of position -1.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * activity and payPal are set by open for each test; text and submit read the activity from
     * here.
     */
    private WithdrawActivity activity;
    private String payPal;

    /** A signed-in user whose stored balance and PayPal email the back office has set. */
    static String fund(double balance) throws Exception {
        fetchConfig();
        login();
        // A random address makes each run's email unique, so the confirmation message can only
        // match this user.
        String email = "t4-" + UUID.randomUUID() + "@example.com";
        Map<String, Object> account = new HashMap<>();
        // Earned is set equal to the balance, so the available and earned labels show the same
        // amount.
        account.put("rewardsBalance", balance);
        account.put("rewardsEarned", balance);
        account.put("payPalEmail", email);
        final AtomicBoolean saved = new AtomicBoolean();
        TaskRepository.getInstance().updateProfile(account, new TaskSubmitCallback() {
            @Override
            public void onSuccess() {
                saved.set(true);
            }

            @Override
            public void onError(String message, int code) {
            }
        });
        // onError is empty, so a failed save shows as this wait never being satisfied.
        idleUntil("account saved", saved::get);
        return email;
    }

    /** A withdrawal through the app's client, as the Withdraw screen requests it. */
    static void withdraw(double amount) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        TaskRepository.getInstance().requestWithdrawal(amount, null, new NotificationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(RemoteNotification notification) {
                done.set(true);
            }

            @Override
            public void onError(String message) {
                // A refused withdrawal throws from the callback instead of leaving the wait to run
                // on.
                throw new AssertionError(message);
            }
        });
        idleUntil("withdrawal", done::get);
    }

    private void open(double balance) throws Exception {
        payPal = fund(balance);
        activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // The header progress bar is hidden once the balance has loaded, so the amounts and labels
        // can be read after this wait.
        idleUntil("balance loaded", () -> activity.findViewById(R.id.withdraw_activity_header_progress_bar).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Submits the chosen amount and waits for the dialog that answers it. */
    private AlertDialog submit() throws Exception {
        activity.findViewById(R.id.withdraw_activity_submit_button).performClick();
        // The click first shows a ProgressDialog; the wait ends when the latest dialog is anything
        // else. A null latest dialog also ends it, because null instanceof is false.
        idleUntil("answer", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void submitShowsServerNotification() throws Exception {
        open(20);
        assertEquals("$20.00", text(R.id.withdraw_activity_available_reward_amount_text_view));
        assertEquals("$20.00", text(R.id.withdraw_activity_earned_reward_amount_text_view));
        Spinner amounts = activity.findViewById(R.id.withdraw_activity_select_amount_edittext);
        // With a $10 minimum and a $20 balance there are three amounts, from $10.00 up to $20.00.
        assertEquals(3, amounts.getCount());
        assertEquals("$10.00", amounts.getItemAtPosition(0));
        // The largest amount, the whole balance, is selected.
        assertEquals("$20.00", amounts.getSelectedItem());

        AlertDialog answer = submit();
        assertEquals("Withdrawal requested", shadowOf(answer).getTitle().toString());
        assertTrue(shadowOf(answer).getMessage().toString().startsWith("$20.00 will be sent to " + payPal));
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the screen fetches the balance again and shows $0.00.
        idleUntil("new balance", () -> "$0.00".equals(text(R.id.withdraw_activity_available_reward_amount_text_view)));
    }

    @Test
    public void amountsRunFromTheMinimumUpToTheBalance() throws Exception {
        fund(30);
        // The config now asks for $20 at least.
        ReflectionHelpers.setField(TaskRepository.getInstance(), "mobileConfig",
                new MobileConfig(Collections.<String, Object>singletonMap("minWithdrawalAmount", 20.0)));
        // The activity is built here instead of through open, so the spinner is read right after
        // setup without waiting for the balance load.
        activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        Spinner amounts = activity.findViewById(R.id.withdraw_activity_select_amount_edittext);
        assertEquals(3, amounts.getCount());
        assertEquals("$20.00", amounts.getItemAtPosition(0));
        // With a $20 minimum and a $30 balance, the amounts again number three, and $30.00 is
        // selected.
        assertEquals("$30.00", amounts.getSelectedItem());
    }

    @Test
    public void balanceBelowMinimumShowsItsMessage() throws Exception {
        open(7);
        // A $7 balance is below the $10 minimum, so the email label shows the message naming the
        // minimum, and submit is hidden.
        assertEquals(activity.getString(R.string.withdraw_rewards_must_have_balance, "$10.00"), text(R.id.withdraw_activity_paypal_email_text_view));
        assertEquals(View.GONE, activity.findViewById(R.id.withdraw_activity_submit_button).getVisibility());
    }

    @Test
    public void amountOverTheBalanceGetsServerMessage() throws Exception {
        open(20);
        // The balance is spent elsewhere (another device) before the user submits $20.
        withdraw(10);
        AlertDialog answer = submit();
        // The refusal message quotes the server's $10.00 balance.
        assertEquals("Your balance of $10.00 is too low for this withdrawal.", shadowOf(answer).getMessage().toString());
    }
}
