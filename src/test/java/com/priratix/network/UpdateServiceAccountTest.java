/*
 * Drives UpdateService's account requests directly: run wraps a listener in an
 * AnswerResultReceiver, sends it with the request code and email in an ACTION_SYNC intent, and
 * calls onHandleIntent on the test thread. The listener appends every result code to codes and
 * keeps the last bundle in result. Each test therefore reads the full code sequence: 1 first, then
 * 3 on success or 2 with an error_message. Request 1010 stores a PayPal email, and 1004 sends a
 * password reset mail to the account's email, which the test sets first.
 */
package com.priratix.network;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.priratix.TestUtil;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.data.TaskRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account requests UpdateService runs (no screen sends them): PayPal email change and
 * password reset, answered through an AnswerResultReceiver.
 */
public class UpdateServiceAccountTest extends TestUtil {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Bundle result;

    /** Runs one request as a screen starts it, and keeps what the service reports. */
    private void run(int requestCode, String email) {
        AnswerResultReceiver receiver = new AnswerResultReceiver(new Handler());
        receiver.setListener(new AnswerResultReceiver.ResultListener() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
                result = resultData;
            }
        });
        Intent intent = new Intent(Intent.ACTION_SYNC, null, RuntimeEnvironment.getApplication(), UpdateService.class)
                .putExtra("extra_receiver", receiver).putExtra("request_code", requestCode).putExtra("EXTRA_EMAIL", email);
        // Robolectric's ResultReceiver answers on the sending thread, so the work runs here.
        Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * A random UUID keeps each address new, so data left on the server by earlier runs does not
     * match it.
     */
    private static String newEmail() {
        return "t4-" + UUID.randomUUID() + "@example.com";
    }

    @Test
    public void payPalEmailChangeIsStored() throws Exception {
        login();
        String email = newEmail();
        run(1010, email);
        assertEquals(Arrays.asList(1, 3), codes);
        assertEquals(email, result.getString("EXTRA_EMAIL"));
        // Fetching the user again reads the stored value from the server rather than the local
        // copy.
        assertEquals(email, ParseUser.getCurrentUser().fetch().getString("payPalEmail"));
    }

    @Test
    public void invalidPayPalEmailReportsError() throws Exception {
        login();
        run(1010, "not-an-email");
        assertEquals(Arrays.asList(1, 2), codes);
        assertEquals("Invalid email address", result.getString("error_message"));
    }

    @Test
    public void passwordResetMailsTheUser() throws Exception {
        login();
        String email = newEmail();
        final AtomicBoolean saved = new AtomicBoolean();
        // The reset mail is looked up by the account's email, so the test first saves the new
        // address through the repository and waits for onSuccess.
        TaskRepository.getInstance().updateProfile(Collections.<String, Object>singletonMap("email", email), new TaskSubmitCallback() {
            @Override
            public void onSuccess() {
                saved.set(true);
            }

            @Override
            public void onError(String message, int code) {
            }
        });
        idleUntil("email saved", saved::get);

        run(1004, email);
        assertEquals(Arrays.asList(1, 3), codes);
        // The server sends the mail after it answers.
        final ParseQuery<ParseObject> mails = ParseQuery.getQuery("Mail").whereEqualTo("to", email);
        // The Mail query is rerun on each poll until the server has written at least one mail to
        // that address.
        idleUntil("reset mail", () -> mails.count() > 0);
        assertTrue(mails.getFirst().getString("text").contains("/request_password_reset?token="));
    }
}
