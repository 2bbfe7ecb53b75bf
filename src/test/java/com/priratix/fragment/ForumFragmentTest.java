/*
 * Tests the forum web view inside MainActivity. openForum fetches the config, signs in, builds the
 * activity, adds a ForumFragment without a container, and empties the queue of activities started
 * at launch. One test asks the fragment's WebViewClient whether it overrides URLs: the forum's own
 * address must stay in the web view, and any other must start an ACTION_VIEW intent. The other
 * test removes the fragment and then sends the login status broadcast, to check that nothing runs
 * in the detached fragment.
 */
package com.priratix.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priratix.TestUtil;
import com.priratix.activity.MainActivity;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumFragmentTest extends TestUtil {

    private MainActivity activity;

    /** Signs in and shows the forum on the main screen. */
    private ForumFragment openForum() throws Exception {
        fetchConfig();
        login();
        // Kept in a field so the tests can read the intents this activity starts.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ForumFragment forum = new ForumFragment();
        // commitNow runs the add at once, so the fragment's view exists when the method returns.
        activity.getSupportFragmentManager().beginTransaction().add(forum, "forum").commitNow();
        // Empties the started-activity queue, so the next getNextStartedActivity returns only what
        // the test itself triggers.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Drops what the start opened.
        }
        return forum;
    }

    @Test
    public void outsideLinksOpenInTheBrowser() throws Exception {
        WebView web = openForum().getView().findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false leaves the load to the web view. true means the client handled the URL itself,
        // here by starting a browser intent.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://forum.example/t/welcome"));

        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page", browser.getDataString());
    }

    @Test
    public void closedForumIgnoresLoginChanges() throws Exception {
        ForumFragment forum = openForum();
        // commitNow detaches the fragment before the broadcast is sent.
        activity.getSupportFragmentManager().beginTransaction().remove(forum).commitNow();

        // A closed forum has no screen to update, so the broadcast must not reach it (it would
        // fail there for want of an activity).
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.priratix.LOGIN_STATUS_CHANGED"));
        // Idling the main looper delivers the broadcast. The test passes as long as nothing
        // throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
