/*
 * Checks BackoffStrategy's timing against Robolectric's main-looper clock, which advance moves
 * forward. Each failure closes canSendRequest for a wait that starts at 5 s and doubles after a
 * second failure in a row. A success reopens it at once and resets the count. Both tests call init
 * before any other method.
 */
package com.priratix.throttling;

import android.os.Looper;

import com.priratix.TestUtil;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackoffStrategyTest extends TestUtil {

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void failuresHoldRequestsBackForLongerEachTime() {
        BackoffStrategy backoff = new BackoffStrategy();
        backoff.init();
        assertTrue(backoff.canSendRequest());

        backoff.requestFailed();
        // The first failure blocks requests at once, before any time passes.
        assertFalse(backoff.canSendRequest());
        advance(5);
        assertTrue(backoff.canSendRequest());

        // A second failure in a row doubles the wait.
        backoff.requestFailed();
        advance(5);
        assertFalse(backoff.canSendRequest());
        // Ten seconds after the second failure, the doubled wait has run out.
        advance(5);
        assertTrue(backoff.canSendRequest());
    }

    @Test
    public void successAllowsRequestsAtOnce() {
        BackoffStrategy backoff = new BackoffStrategy();
        backoff.init();
        backoff.requestFailed();
        backoff.requestFailed();
        assertFalse(backoff.canSendRequest());

        backoff.requestSucceeded();
        assertTrue(backoff.canSendRequest());
        // The count of failures starts over: the next failure waits 5 s again.
        backoff.requestFailed();
        advance(5);
        assertTrue(backoff.canSendRequest());
    }
}
